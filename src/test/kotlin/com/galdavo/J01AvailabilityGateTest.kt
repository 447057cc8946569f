/*
 * Checks where the splash screen sends a user. A new user goes to the introduction, and a user who
 * has seen it goes to the login. A dropped connection shows an alert whose OK asks again, and a
 * blocked address gets the availability screen. Tests steer the splash by stored preferences, by
 * signing in, and by the shared server's unreachable paths and blocked addresses, and they undo
 * those server changes in finally.
 */
package com.galdavo

import com.eldevio.setPreference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J01AvailabilityGateTest {

    @Test
    fun newUserOnAnAllowedAddressGetsTheIntroduction() {
        val splash = AppDriver.start(SplashActivity::class.java)
        assertEquals(IntroductionActivity::class.java, AppDriver.next(splash).javaClass)
    }

    @Test
    fun userWhoSawTheIntroductionGetsTheLogin() {
        // With the "intro" preference set, the splash skips the introduction.
        setPreference(AppDriver.context, "intro", "1")
        val splash = AppDriver.start(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java, AppDriver.next(splash).javaClass)
    }

    @Test
    fun withoutAConnectionTheSplashSaysSoAndOkAsksAgain() {
        // The known user is marked as not having a verified phone.
        val unverified = AppDriver.knownUser("9800000102").apply { phoneVerified = "0" }
        try {
            // Each path is cut in turn, paired with the screen expected once OK retries; a failed
            // sendOtp leads on to the code screen.
            for ((path, next) in listOf("ip/json" to IntroductionActivity::class.java,
                    "api/customer/getIpAddress" to IntroductionActivity::class.java, "api/customer/sendOtp" to OtpActivity::class.java)) {
                if (next == OtpActivity::class.java) {
                    // Only the sendOtp case needs a signed-in user whose phone is not verified, so
                    // that the splash asks for a code.
                    AppDriver.signIn(unverified)
                    setPreference(AppDriver.context, "phoneVerified", "0")
                }
                AppDriver.server.unreachable.add(path)
                val splash = AppDriver.start(SplashActivity::class.java)
                assertEquals("No internet connection", AppDriver.alertMessage())
                // The path comes back before OK is confirmed, so the retry that OK starts
                // succeeds.
                AppDriver.server.unreachable.remove(path)
                AppDriver.confirm()
                assertEquals(next, AppDriver.next(splash).javaClass)
            }
        } finally {
            // Clears all cut paths even if an assertion failed, so other tests reach the server.
            AppDriver.server.unreachable.clear()
        }
    }

    @Test
    fun blockedAddressGetsTheAvailabilityScreen() {
        AppDriver.server.store.blockedIps.add("127.0.0.1")
        try {
            val splash = AppDriver.start(SplashActivity::class.java)
            assertEquals(AvailabilityScreen::class.java, AppDriver.next(splash).javaClass)
        } finally {
            AppDriver.server.store.blockedIps.remove("127.0.0.1")
        }
    }
}
