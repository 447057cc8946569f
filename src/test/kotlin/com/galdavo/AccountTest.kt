/*
 * Drives the account screens under Robolectric: each test signs in a user the stub server knows,
 * starts a screen through AppDriver, types and clicks as a user would, then waits until the
 * server's store or a toast shows the outcome. The User returned is the same object the store's
 * users list holds, so the asserts read its fields directly. A waited-for condition is retried
 * every 100 ms of main-looper time, for up to 20 seconds by default, before the test fails.
 */
package com.galdavo

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import com.eldevio.setPreference
import com.galdavo.stub.User
import com.galdavo.stub.str
import com.google.firebase.messaging.RemoteMessage
import com.otp_view.OtpTextView
import io.ak1.BubbleTabBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import android.os.Environment
import android.provider.MediaStore
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J46-J54: the profile, password, credits, referral, addresses, notifications, contact, pages and pushes. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * A getter, so each read goes to AppDriver.server, whose first use starts the stub server.
     */
    private val store get() = AppDriver.server.store

    /**
     * Adds a user named Asha Patel with password secret1 and referral code "GAL" plus the phone's
     * last four digits (9800004801 gives GAL4801), then writes the sign-in preferences for that
     * user.
     */
    private fun user(phone: String): User = AppDriver.knownUser(phone).also { AppDriver.signIn(it) }

    /** The account tab of the home screen, its settings shown. */
    private fun account(phone: String): HomeTabActivity {
        user(phone)
        val home = AppDriver.start(HomeTabActivity::class.java)
        // Tab 3 of the bottom bar holds the account settings.
        home.findViewById<BubbleTabBar>(R.id.navView).setSelected(3, true)
        // The logout button is only found once the account page's view is in the screen.
        AppDriver.waitUntil("the account settings") { home.findViewById<View>(R.id.btnLogout) != null }
        return home
    }

    /** The profile screen of the user as the app keeps it, the camera and storage allowed. */
    private fun profile(user: User): EditProfileActivity {
        // Written before the screen starts, so the stored name and age are there when it is
        // created.
        setPreference(AppDriver.context, "first_name", user.firstName)
        setPreference(AppDriver.context, "last_name", user.lastName)
        setPreference(AppDriver.context, "age", "30")
        // The permissions are granted on the application before the activity exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        return AppDriver.start(EditProfileActivity::class.java)
    }

    @Test
    fun j46TheProfileIsEditedWithAPhotoAndANewNumberCheckedByACode() {
        val user = user("9800004601")
        val edit = profile(user)
        // Only the first name changes; the last name keeps the stored value.
        AppDriver.type(edit, R.id.edtFirstName, "Ashima")
        // The photo button opens a chooser dialog; the item at position 1 is picked next.
        AppDriver.click(edit, R.id.imgProfile)
        (AppDriver.dialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // The stub server's dish picture is copied into the cache, so a real file URI can come
        // back as the picked image.
        val photo = File(edit.cacheDir, "photo.png").apply { writeBytes(File("stubs/server/images/dish.png").readBytes()) }
        // Answers the activity the chooser started with RESULT_OK and the file's URI, as a picker
        // returning an image would.
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivity, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        AppDriver.click(edit, R.id.inputPhone)
        AppDriver.dialog().findViewById<EditText>(R.id.edtChangePhone).setText("9800004699")
        AppDriver.dialog().findViewById<View>(R.id.btnChange).performClick()
        // The toast shows only after the stub server has answered the request for a code.
        AppDriver.waitUntil("the code sent") { ShadowToast.getTextOfLatestToast() == "Verification code sent successfully" }
        AppDriver.click(edit, R.id.btnUpdate)
        // Checked straight after the click, which idled the main looper: a changed, unverified
        // number stops the update before any request.
        assertEquals("Please verify your phone", ShadowToast.getTextOfLatestToast())
        // The latest dialog need not be the code dialog, so the last shown one holding otpView is
        // taken.
        val otp = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.otpView) != null }
        // getValue throws when no code was stored for the new number, failing the test.
        otp.findViewById<OtpTextView>(R.id.otpView).setOTP(store.otps.getValue("9800004699"))
        otp.findViewById<View>(R.id.btnVerify).performClick()
        AppDriver.waitUntil("the number verified") { edit.isVerified }
        AppDriver.click(edit, R.id.btnUpdate)
        AppDriver.waitUntil("the profile saved") { ShadowToast.getTextOfLatestToast() == "Profile Updated Successfully" }
        // The server edited the shared User, so its fields show the saved name, number and
        // verified flag.
        assertEquals("Ashima", user.firstName)
        assertEquals("9800004699", user.phone)
        assertEquals("1", user.phoneVerified)
        // The upload is looked up by the last path segment of the photo address, so ".../abc.png"
        // gives "abc.png".
        assertTrue(store.uploads.containsKey(user.photo.substringAfterLast('/')))
    }

    @Test
    fun j46ACameraPhotoIsKeptOnADeviceWithoutExternalStorage() {
        val user = user("9800004602")
        // Set before the screen starts, so the camera path runs with external storage unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        val edit = profile(user)
        AppDriver.click(edit, R.id.imgProfile)
        (AppDriver.dialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // The camera writes its photo where it is told to.
        val camera = shadowOf(edit).nextStartedActivity
        // The camera intent must carry EXTRA_OUTPUT; the !! fails the test when it does not.
        edit.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!
            .use { it.write(File("stubs/server/images/dish.png").readBytes()) }
        // The result carries no data, so the screen must read the photo from the location it
        // named.
        shadowOf(edit).receiveResult(camera, android.app.Activity.RESULT_OK, null)
        AppDriver.click(edit, R.id.btnUpdate)
        AppDriver.waitUntil("the profile saved") { ShadowToast.getTextOfLatestToast() == "Profile Updated Successfully" }
        assertTrue(store.uploads.containsKey(user.photo.substringAfterLast('/')))
    }

    @Test
    fun j47ThePasswordChangesOnlyWhenTheNewOnesMatch() {
        val user = user("9800004701")
        val screen = AppDriver.start(ChangePasswordActivity::class.java)
        AppDriver.type(screen, R.id.edtOld, "secret1")
        AppDriver.type(screen, R.id.edtNew, "newpass1")
        AppDriver.type(screen, R.id.edtReNew, "newpass2")
        AppDriver.click(screen, R.id.btnUpdate)
        // Read at once, after the click idled the main looper, so no request was needed to refuse
        // the mismatch.
        assertEquals("Password should match new password", ShadowToast.getTextOfLatestToast())
        AppDriver.type(screen, R.id.edtReNew, "newpass1")
        AppDriver.click(screen, R.id.btnUpdate)
        // Passes only when the server's User holds the new password.
        AppDriver.waitUntil("the new password") { user.password == "newpass1" }
    }

    @Test
    fun j48j49CreditsListTheirHistoryAndTheReferralCodeIsShared() {
        val referrer = user("9800004801")
        // Registers a second user as another client would, naming the referrer's code.
        AppDriver.post("api/customer/customerRegister", "phone_number" to "9800004802", "first_name" to "Nina",
            "password" to "secret1", "referral_code" to referrer.referralCode)
        val credits = AppDriver.start(MyCreditsActivity::class.java)
        // The referrer's balance reads 50 once the credit shows.
        AppDriver.waitUntil("the balance") { credits.findViewById<TextView>(R.id.txtBalance).text == "50" }
        // rowsOf waits up to 10 seconds for one row and then returns the real count, so a wrong
        // count fails here rather than timing out.
        assertEquals(1, AppDriver.rowsOf(credits, R.id.rvCreditTransactions, 1))

        val refer = AppDriver.start(ReferAndEarnActivity::class.java)
        AppDriver.waitUntil("the code") { refer.findViewById<TextView>(R.id.txtReferCode).text == referrer.referralCode }
        AppDriver.click(refer, R.id.btnInvite)
        // The invite starts a chooser; the shared text is in the intent the chooser carries.
        val shared = shadowOf(refer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains(referrer.referralCode))
    }

    @Test
    fun j50AddressesAreAddedEditedMadeDefaultAndRemoved() {
        val user = user("9800005001")
        val add = AppDriver.start(AddAddressActivity::class.java)
        // Submitting the empty form stops at the first missing field.
        AppDriver.click(add, R.id.btnAddAddress)
        assertEquals("Enter flat number", ShadowToast.getTextOfLatestToast())
        AppDriver.type(add, R.id.edtFlatNo, "4B")
        AppDriver.type(add, R.id.edtPhone, user.phone)
        // The office choice is stored as address_type "2".
        AppDriver.click(add, R.id.rbtnOffice)
        AppDriver.click(add, R.id.btnAddAddress)
        AppDriver.waitUntil("the address saved") { AppDriver.stored { addresses(user.id).size == 1 } }
        // The address text comes from the device geocoder: deviceAt puts the device at 23.0225,
        // 72.5714, and the stub place nearest it gives "name, address".
        assertEquals("Law Garden, Ellisbridge, Ahmedabad", store.addresses(user.id)[0].str("address").trim())
        assertEquals("2", store.addresses(user.id)[0].str("address_type"))
        // A second office address, added straight to the store with is_default "1", which marks it
        // as not the default.
        val office = AppDriver.address(user, "2", default = false)

        val manage = AppDriver.start(ManageAddressActivity::class.java)
        assertEquals(2, AppDriver.rowsOf(manage, R.id.rcvManageAddress, 2))
        AppDriver.tapRowOf(manage, R.id.rcvManageAddress, 1, R.id.imgCheck)
        // Tapping the check on row 1 makes the office the default ("2") and sets the other address
        // back to "1".
        AppDriver.waitUntil("the office as default") { AppDriver.stored { office.str("is_default") == "2" } }
        assertEquals("1", AppDriver.stored { addresses(user.id)[0].str("is_default") })

        AppDriver.tapRowOf(manage, R.id.rcvManageAddress, 0, R.id.btnEditAddress)
        // A place picked on an earlier visit does not move the address when the screen comes back.
        setPreference(AppDriver.context, "add_latitude", "23.1")
        setPreference(AppDriver.context, "add_longitude", "72.6")
        setPreference(AppDriver.context, "add_address", "An earlier pick")
        // Pausing and resuming after setup runs the resume path again, as when the user returns to
        // the screen.
        val edit = Robolectric.buildActivity(AddAddressActivity::class.java, shadowOf(manage).nextStartedActivity).setup().pause().resume().get()
        AppDriver.type(edit, R.id.edtFlatNo, "7C")
        AppDriver.click(edit, R.id.btnAddAddress)
        AppDriver.waitUntil("the address edited") { AppDriver.stored { addresses(user.id)[0].str("flat_no") == "7C" } }
        // Editing keeps the type and the geocoded address, whatever the stored earlier place says.
        assertEquals("an edited office stays an office", "2", store.addresses(user.id)[0].str("address_type"))
        assertEquals("Law Garden, Ellisbridge, Ahmedabad", store.addresses(user.id)[0].str("address").trim())

        AppDriver.tapRowOf(manage, R.id.rcvManageAddress, 1, R.id.imgDelete)
        AppDriver.confirm()
        // Checked by identity, so it waits for that exact address object to leave the store.
        AppDriver.waitUntil("the address removed") { AppDriver.stored { addresses(user.id).none { it === office } } }
    }

    @Test
    fun j51j54APushAboutAnOrderIsShownOnlyWhenNotificationsAreOnAndListed() {
        val user = user("9800005101")
        // The order is placed and paid through the stub server's API, as another client would.
        val order = AppDriver.placedOrder(user)
        val service = Robolectric.setupService(MyFcmListenerService::class.java)
        val push = RemoteMessage.Builder("app").addData("title", "Order #$order").addData("body", "Order placed").addData("order_id", order).build()
        val notifications = AppDriver.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        setPreference(AppDriver.context, "notification", "false")
        service.onMessageReceived(push)
        // With the switch off, a push posts nothing.
        assertEquals(0, shadowOf(notifications).allNotifications.size)
        setPreference(AppDriver.context, "notification", "true")
        service.onMessageReceived(push)
        // single() fails unless exactly one notification was posted.
        val opens = shadowOf(shadowOf(notifications).allNotifications.single().contentIntent).savedIntent
        assertEquals(OrderStatusActivity::class.java.name, opens.component!!.className)
        assertEquals(order, opens.getStringExtra("model"))
        // A push about another order leaves the first one opening its own.
        val other = AppDriver.placedOrder(user)
        service.onMessageReceived(RemoteMessage.Builder("app").addData("title", "Order #$other").addData("body", "Order placed").addData("order_id", other).build())
        // The set holds two ids only if each notification's intent kept its own order id.
        assertEquals(setOf(order, other), shadowOf(notifications).allNotifications.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("model") }.toSet())

        val list = AppDriver.start(NotificationActivity::class.java)
        // The list shows both pushes, waiting up to 10 seconds for the two rows.
        assertEquals(2, AppDriver.rowsOf(list, R.id.rcvNotification, 2))
        AppDriver.tapRowOf(list, R.id.rcvNotification, 0, R.id.imgDelete)
        // Deleting row 0 leaves one notification stored for the user.
        AppDriver.waitUntil("the notification removed") { AppDriver.stored { notifications(user.id).size == 1 } }
    }

    @Test
    fun j46j52j53TheProfileContactPagesRatingAndTheNotificationSwitch() {
        val home = account("9800005201")
        // The profile shown is the one the server holds.
        AppDriver.waitUntil("the profile") { home.findViewById<TextView>(R.id.txt_name).text.toString() == "Asha Patel" }
        home.findViewById<ToggleButton>(R.id.toggleNotification).isChecked = true
        // Setting isChecked runs the toggle's listener at once, so the preference is written
        // before the read.
        assertEquals("true", com.eldevio.getPreferenceString(home, "notification"))
        home.findViewById<ToggleButton>(R.id.toggleNotification).isChecked = false
        assertEquals("false", com.eldevio.getPreferenceString(home, "notification"))

        AppDriver.click(home, R.id.btnRateUs)
        // The rating button opens the store page of the app's package.
        assertEquals("market://details?id=com.galdavo", shadowOf(home).nextStartedActivity.dataString)
        for ((button, page) in listOf(R.id.btnAboutUs to AboutUsActivity::class.java, R.id.btnFAQ to FAQActivity::class.java,
                R.id.btnTermsCondition to TermsConditionActivity::class.java, R.id.btnPrivacyPolicy to PrivacyPolicyActivity::class.java)) {
            AppDriver.click(home, button)
            // AppDriver.next waits for the started intent and builds that screen.
            val opened = AppDriver.next(home)
            assertEquals(page, opened.javaClass)
            // Each page loads a web address over https.
            assertTrue(shadowOf(opened.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.startsWith("https://"))
        }

        AppDriver.click(home, R.id.btnContactUs)
        val contact = AppDriver.next(home)
        AppDriver.type(contact, R.id.edtSubject, "Late delivery")
        AppDriver.click(contact, R.id.btnSubmit)
        // With only the subject typed, submitting asks for the message.
        assertEquals("Please enter your message", ShadowToast.getTextOfLatestToast())
        AppDriver.type(contact, R.id.edtMessage, "My order came an hour late")
        AppDriver.click(contact, R.id.btnSubmit)
        // The sent message is found in the store's contact messages by its subject.
        AppDriver.waitUntil("the message sent") { AppDriver.stored { contactMessages.any { it.str("subject") == "Late delivery" } } }
    }
}
