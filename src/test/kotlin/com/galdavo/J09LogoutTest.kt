/*
 * Signs a user in through preferences and opens home. It switches the bubble tab bar to index 3 to
 * reach account settings. It then checks that a confirmed logout opens login, empties the stored
 * user id and leaves the intro flag at "yes".
 */
package com.galdavo

import com.eldevio.getPreferenceString
import com.eldevio.setPreference
import io.ak1.BubbleTabBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J09LogoutTest {

    @Test
    fun logOutFromTheAccountSettingsClearsTheUserAndOpensTheLogin() {
        val user = AppDriver.knownUser("9800000901")
        setPreference(AppDriver.context, "userId", user.id)
        setPreference(AppDriver.context, "isLoggedIn", true)
        val home = AppDriver.start(HomeTabActivity::class.java)
        home.findViewById<BubbleTabBar>(R.id.navView).setSelected(3, true)
        // The tab's content appears after selection, so the logout button is polled for until it
        // exists.
        AppDriver.waitUntil("the account settings") { home.findViewById<android.view.View>(R.id.btnLogout) != null }
        AppDriver.click(home, R.id.btnLogout)
        AppDriver.confirm()
        assertEquals(LoginActivity::class.java, AppDriver.next(home).javaClass)
        assertEquals("", getPreferenceString(home, "userId"))
        assertEquals("yes", getPreferenceString(home, "intro"))
    }
}
