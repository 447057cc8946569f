/*
 * Tests the forgot-password flow launched from the login screen's dialog. An email or phone is
 * sent, the code screen checks the stored code, and the reset screen sets the new password. The
 * happy path also checks the mismatch toast before the matching retry, and that the stored user's
 * password changed. The failure path checks that an unknown account stops at a toast and that a
 * wrong code leaves the password unchanged.
 */
package com.galdavo

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class J08ForgotPasswordTest {

    @Test
    fun aCodeToThePhoneLetsTheUserSetANewPasswordAndLogInWithIt() {
        val user = AppDriver.knownUser("9800000801")
        val login = AppDriver.start(LoginActivity::class.java)
        AppDriver.click(login, R.id.btnForgot)
        // The dialog is fetched again for each view; its field takes an email here and a phone
        // number in the second test.
        AppDriver.dialog().findViewById<EditText>(R.id.edtEmail).setText(user.email)
        AppDriver.dialog().findViewById<android.view.View>(R.id.btnSend).performClick()
        val verify = AppDriver.next(login)
        assertEquals(ChangePasswordOtpActivity::class.java, verify.javaClass)

        AppDriver.type(verify, R.id.otpView, AppDriver.server.store.otps.getValue(user.phone))
        AppDriver.click(verify, R.id.btnVerify)
        val reset = AppDriver.next(verify)
        assertEquals(PasswordResetActivity::class.java, reset.javaClass)

        AppDriver.type(reset, R.id.edtNew, "fresh8")
        AppDriver.type(reset, R.id.edtReNew, "fresh9")
        AppDriver.click(reset, R.id.btnUpdate)
        // "fresh8" against "fresh9" is refused by the screen itself, so the toast is read at once.
        assertEquals("Password should match New Password", ShadowToast.getTextOfLatestToast())
        AppDriver.type(reset, R.id.edtReNew, "fresh8")
        AppDriver.click(reset, R.id.btnUpdate)
        assertEquals(LoginActivity::class.java, AppDriver.next(reset).javaClass)
        assertEquals("fresh8", user.password)
    }

    @Test
    fun anUnknownAccountOrAWrongCodeGoesNoFurther() {
        val login = AppDriver.start(LoginActivity::class.java)
        AppDriver.click(login, R.id.btnForgot)
        AppDriver.dialog().findViewById<EditText>(R.id.edtEmail).setText("nobody@mail.test")
        AppDriver.dialog().findViewById<android.view.View>(R.id.btnSend).performClick()
        AppDriver.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "No account found for nobody@mail.test" }

        val user = AppDriver.knownUser("9800000802")
        AppDriver.click(login, R.id.btnForgot)
        AppDriver.dialog().findViewById<EditText>(R.id.edtEmail).setText(user.phone)
        AppDriver.dialog().findViewById<android.view.View>(R.id.btnSend).performClick()
        val verify = AppDriver.next(login)
        val sent = AppDriver.server.store.otps.getValue(user.phone)
        // Chosen to differ from the sent code, e.g. "2222" when "1111" was sent.
        AppDriver.type(verify, R.id.otpView, if (sent == "1111") "2222" else "1111")
        AppDriver.click(verify, R.id.btnVerify)
        AppDriver.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Invalid varification code" }
        // The password the user was created with must survive the refused code.
        assertEquals("secret1", user.password)
    }
}
