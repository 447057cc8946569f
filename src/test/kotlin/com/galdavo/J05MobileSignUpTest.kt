/*
 * Drives the mobile-number screen that follows a social sign-in and checks the results against the
 * stub server's store. The screen opens with the social profile passed as intent extras. A valid,
 * unused number leads to the code screen, with the user saved and signed in. Empty, short and
 * already-used numbers end in toasts instead.
 */
package com.galdavo

import android.content.Intent
import com.eldevio.getPreferenceString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class J05MobileSignUpTest {

    /**
     * Each test passes its own social id, so the googleId lookup and the email built from it do
     * not clash with other tests' users.
     */
    private fun mobileScreen(socialId: String) = AppDriver.start(MobileActivity::class.java,
        Intent(AppDriver.context, MobileActivity::class.java).putExtra("name", "Ravi Shah")
            .putExtra("email", "$socialId@mail.test").putExtra("socialId", socialId).putExtra("google", true))

    @Test
    fun socialAccountWithAMobileNumberIsRegisteredAndSentACode() {
        val mobile = mobileScreen("g-501")
        AppDriver.type(mobile, R.id.edtMobile, "9800000501")
        AppDriver.click(mobile, R.id.btnContinue)
        val otp = AppDriver.next(mobile)
        assertEquals(OtpActivity::class.java, otp.javaClass)
        val user = AppDriver.server.store.users.single { it.googleId == "g-501" }
        assertEquals("9800000501", user.phone)
        assertEquals(user.id, getPreferenceString(mobile, "userId"))
        // The code handed to the next screen must equal the one the store recorded for that phone.
        assertEquals(AppDriver.server.store.otps["9800000501"], otp.intent.getStringExtra("otp"))
    }

    @Test
    fun emptyShortAndTakenNumbersAreRefused() {
        AppDriver.knownUser("9800000502")
        val mobile = mobileScreen("g-502")
        AppDriver.click(mobile, R.id.btnContinue)
        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast())
        AppDriver.type(mobile, R.id.edtMobile, "98000")
        AppDriver.click(mobile, R.id.btnContinue)
        assertEquals("Enter valid mobile number", ShadowToast.getTextOfLatestToast())
        AppDriver.type(mobile, R.id.edtMobile, "9800000502")
        AppDriver.click(mobile, R.id.btnContinue)
        // The taken-number refusal comes from the server, so it is polled for rather than read at
        // once like the two local checks above.
        AppDriver.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "This mobile number is already registered" }
    }
}
