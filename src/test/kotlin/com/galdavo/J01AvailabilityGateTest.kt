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
        setPreference(AppDriver.context, "intro", "1")
        val splash = AppDriver.start(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java, AppDriver.next(splash).javaClass)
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
