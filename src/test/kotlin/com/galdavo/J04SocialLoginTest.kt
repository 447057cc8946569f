/*
 * Checks Google and Facebook sign-in. A known account reaches home, and an unknown one is asked
 * for a mobile number with its details passed along. Accounts come from galdavo system properties
 * in pipe-separated form, which the After method clears, so no account carries over to the next
 * test. The googleSignIn helper answers the sign-in request as the system would.
 */
package com.galdavo

import android.app.Activity
import android.content.Intent
import com.eldevio.getPreferenceBoolean
import com.eldevio.getPreferenceString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class J04SocialLoginTest {

    @After
    fun signOut() {
        System.clearProperty("galdavo.google_account")
        System.clearProperty("galdavo.facebook_account")
    }

    /** The Google sign-in screen answers the app's request, as the system delivers it. */
    private fun googleSignIn(login: LoginActivity): Activity {
        AppDriver.click(login, R.id.btnGoogle)
        // The Google button starts its screen for a result.
        val request = shadowOf(login).nextStartedActivityForResult
        // Taking the same intent off the started list means the next call returns the screen
        // opened after the result.
        assertEquals(request.intent, shadowOf(login).nextStartedActivity)
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        return AppDriver.next(login)
    }

    @Test
    fun googleAccountOfAKnownUserLogsInToHome() {
        val user = AppDriver.knownUser("9800000401").apply { googleId = "g-401" }
        // The account id in the first field matches the googleId set on the known user just above.
        System.setProperty("galdavo.google_account", "g-401|${user.email}|Asha Patel|")
        val login = AppDriver.start(LoginActivity::class.java)
        assertEquals(HomeTabActivity::class.java, googleSignIn(login).javaClass)
        assertEquals(user.id, getPreferenceString(login, "userId"))
        assertEquals(true, getPreferenceBoolean(login, "socialLogin"))
    }

    @Test
    fun unknownGoogleAccountIsAskedForAMobileNumber() {
        System.setProperty("galdavo.google_account", "g-402|new402@mail.test|Ravi Shah|")
        val mobile = googleSignIn(AppDriver.start(LoginActivity::class.java))
        assertEquals(MobileActivity::class.java, mobile.javaClass)
        // The unknown account's id and a Google flag are passed to the mobile number screen.
        assertEquals("g-402", mobile.intent.getStringExtra("socialId"))
        assertEquals(true, mobile.intent.getBooleanExtra("google", false))
    }

    @Test
    fun facebookAccountOfAKnownUserLogsInToHome() {
        val user = AppDriver.knownUser("9800000403").apply { facebookId = "f-403" }
        // For Facebook, the last two fields hold the first and the last name.
        System.setProperty("galdavo.facebook_account", "f-403|${user.email}|Asha|Patel")
        val login = AppDriver.start(LoginActivity::class.java)
        AppDriver.click(login, R.id.btnFb)
        assertEquals(HomeTabActivity::class.java, AppDriver.next(login).javaClass)
        assertEquals(user.id, getPreferenceString(login, "userId"))
    }

    @Test
    fun unknownFacebookAccountIsAskedForAMobileNumber() {
        System.setProperty("galdavo.facebook_account", "f-404|new404@mail.test|Meera|Joshi")
        val other = AppDriver.start(LoginActivity::class.java)
        AppDriver.click(other, R.id.btnFb)
        val mobile = AppDriver.next(other)
        assertEquals(MobileActivity::class.java, mobile.javaClass)
        // The first and last names from the property arrive joined by a space.
        assertEquals("Meera Joshi", mobile.intent.getStringExtra("name"))
    }
}
