/*
 * Covers the phone-verification code screen. Each test starts from a just-registered state written
 * directly into the stub store and preferences, not reached through the sign-up screens. Tests
 * type either the code the store recorded or one chosen to differ from it. They check the screen
 * that follows, the verified flag on the server and in preferences, and the retry after a lost
 * connection. They also check how resending and changing the number decide which phone receives
 * and verifies a code.
 */
package com.galdavo

import com.eldevio.getPreferenceString
import com.eldevio.setPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class J07OtpTest {

    /** A user who has just registered: signed in on the device, phone not verified, a code sent. */
    private fun registered(phone: String): OtpActivity {
        // phoneVerified is forced to "0" and a code is sent before the screen starts, so the
        // screen finds an unverified user with a stored code for this phone.
        val user = AppDriver.knownUser(phone).apply { phoneVerified = "0" }
        AppDriver.server.store.sendOtp(phone)
        setPreference(AppDriver.context, "userId", user.id)
        setPreference(AppDriver.context, "phoneNumber", phone)
        return AppDriver.start(OtpActivity::class.java)
    }

    @Test
    fun theCodeTextedToThePhoneVerifiesItAndOpensHome() {
        val otp = registered("9800000701")
        AppDriver.type(otp, R.id.otpView, AppDriver.server.store.otps.getValue("9800000701"))
        AppDriver.click(otp, R.id.btnVerify)
        assertEquals(HomeTabActivity::class.java, AppDriver.next(otp).javaClass)
        assertEquals("1", getPreferenceString(otp, "phoneVerified"))
        assertEquals("1", AppDriver.server.store.users.single { it.phone == "9800000701" }.phoneVerified)
    }

    @Test
    fun withoutAConnectionAfterTheCodeOkSendsTheProfileAgain() {
        val otp = registered("9800000703")
        // Blocking only the profile-edit endpoint lets the code check succeed while the follow-up
        // profile update fails with the no-internet alert. The finally clears the block even if
        // the assertion fails, so the confirm below retries with the server reachable.
        AppDriver.server.unreachable.add("api/customer/customerEdit")
        try {
            AppDriver.type(otp, R.id.otpView, AppDriver.server.store.otps.getValue("9800000703"))
            AppDriver.click(otp, R.id.btnVerify)
            assertEquals("No internet connection", AppDriver.alertMessage())
        } finally {
            AppDriver.server.unreachable.clear()
        }
        AppDriver.confirm()
        assertEquals(HomeTabActivity::class.java, AppDriver.next(otp).javaClass)
    }

    @Test
    fun aWrongOrEmptyCodeIsRefused() {
        val otp = registered("9800000702")
        AppDriver.click(otp, R.id.btnVerify)
        assertEquals("Enter verification code", ShadowToast.getTextOfLatestToast())
        val sent = AppDriver.server.store.otps.getValue("9800000702")
        // Picks whichever of two codes differs from the one sent, e.g. "2222" when "1111" was
        // sent, so the typed code is always wrong.
        AppDriver.type(otp, R.id.otpView, if (sent == "1111") "2222" else "1111")
        AppDriver.click(otp, R.id.btnVerify)
        AppDriver.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Invalid varification code" }
        // A refused code must leave the stored user unverified.
        assertEquals("0", AppDriver.server.store.users.single { it.phone == "9800000702" }.phoneVerified)
    }

    @Test
    fun resendSendsAFreshCodeAndAChangedNumberIsTheOneVerified() {
        val otp = registered("9800000703")
        // Resend stays disabled for a while after a code is sent, hence the longer wait of 40.
        AppDriver.waitUntil("the resend to be allowed", 40) { otp.findViewById<android.view.View>(R.id.btnResend).isEnabled }
        val first = AppDriver.server.store.otps.getValue("9800000703")
        AppDriver.click(otp, R.id.btnResend)
        // Either a changed stored code or the success toast counts as a completed resend, since a
        // fresh code may by chance equal the first.
        AppDriver.waitUntil("a fresh code") { AppDriver.stored { otps["9800000703"] } != first || ShadowToast.getTextOfLatestToast() == "Verification code sent successfully" }
        assertEquals(false, otp.findViewById<android.view.View>(R.id.btnResend).isEnabled)

        AppDriver.click(otp, R.id.btnEditNumber)
        val change = AppDriver.dialog()
        change.findViewById<android.widget.EditText>(R.id.edtChangePhone).setText("9800000704")
        change.findViewById<android.view.View>(R.id.btnChange).performClick()
        AppDriver.waitUntil("the code to the new number") { AppDriver.stored { otps.containsKey("9800000704") } }
        AppDriver.waitUntil("the new number to be taken") { otp.phone == "9800000704" }
        // Resend goes to the number on screen.
        AppDriver.waitUntil("the resend to be allowed again", 40) { otp.findViewById<android.view.View>(R.id.btnResend).isEnabled }
        val old = AppDriver.stored { otps.getValue("9800000703") }
        // Removing the new number's code first means its reappearance proves this resend went to
        // the new number, while the unchanged old code shows nothing went to the old one.
        AppDriver.stored { otps.remove("9800000704") }
        AppDriver.click(otp, R.id.btnResend)
        AppDriver.waitUntil("a fresh code to the new number") { AppDriver.stored { otps.containsKey("9800000704") } }
        assertEquals(old, AppDriver.stored { otps.getValue("9800000703") })
        AppDriver.type(otp, R.id.otpView, AppDriver.server.store.otps.getValue("9800000704"))
        AppDriver.click(otp, R.id.btnVerify)
        AppDriver.next(otp)
        val user = AppDriver.server.store.users.single { it.id == getPreferenceString(otp, "userId") }
        assertEquals("9800000704", user.phone)
        assertEquals("1", user.phoneVerified)
        // The phoneNumber preference must no longer hold the original number.
        assertNotEquals("9800000703", getPreferenceString(otp, "phoneNumber"))
    }
}
