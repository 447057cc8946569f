/*
 * Checks the phone or email login. A verified user reaches home with their details stored, an
 * unverified one is sent a code, and empty fields or a wrong password keep the user on the login
 * screen.
 */
package com.galdavo

import com.eldevio.getPreferenceString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class J03LoginTest {

    @Test
    fun verifiedUserLogsInWithPhoneAndPasswordAndReachesHome() {
        val user = AppDriver.knownUser("9800000301")
        val login = AppDriver.start(LoginActivity::class.java)
        AppDriver.type(login, R.id.edtMobileEmail, user.phone)
        AppDriver.type(login, R.id.edtPassword, "secret1")
        AppDriver.click(login, R.id.btnLogin)
        assertEquals(HomeTabActivity::class.java, AppDriver.next(login).javaClass)
        // The user's id, email and latitude end up in preferences after login.
        assertEquals(user.id, getPreferenceString(login, "userId"))
        assertEquals(user.email, getPreferenceString(login, "userEmailId"))
        assertEquals("23.0225", getPreferenceString(login, "latitude"))
    }

    @Test
    fun unverifiedPhoneIsSentACodeAndOpensTheOtpScreen() {
        val user = AppDriver.knownUser("9800000302").apply { phoneVerified = "0" }
        val login = AppDriver.start(LoginActivity::class.java)
        // Logging in with the email also works, and the code goes to the user's phone.
        AppDriver.type(login, R.id.edtMobileEmail, user.email)
        AppDriver.type(login, R.id.edtPassword, "secret1")
        AppDriver.click(login, R.id.btnLogin)
        assertEquals(OtpActivity::class.java, AppDriver.next(login).javaClass)
        assertEquals(true, AppDriver.server.store.otps.containsKey(user.phone))
    }

    @Test
    fun wrongPasswordAndEmptyFieldsStayOnTheLogin() {
        val user = AppDriver.knownUser("9800000303")
        val login = AppDriver.start(LoginActivity::class.java)
        // An empty form asks for the phone or email first, then the password.
        AppDriver.click(login, R.id.btnLogin)
        assertEquals(login.getString(R.string.enter_mobile_email), ShadowToast.getTextOfLatestToast())
        AppDriver.type(login, R.id.edtMobileEmail, user.phone)
        AppDriver.click(login, R.id.btnLogin)
        assertEquals(login.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast())
        AppDriver.type(login, R.id.edtPassword, "wrong")
        AppDriver.click(login, R.id.btnLogin)
        AppDriver.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast().startsWith("Your login credentials") }
        assertNull(shadowOf(login).nextStartedActivity)
        // A refused login leaves the userId preference as an empty string.
        assertEquals("", getPreferenceString(login, "userId"))
    }
}
