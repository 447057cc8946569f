/*
 * Checks the tray, the cart screen, from the bill through to a placed order, along with the checks
 * that refuse checkout. Most tests build a tray with the private tray helper, which adds a dish,
 * gives the latest user a default home address and waits for the bill and the address. They then
 * click options and assert on the total, the text shown, the next activity started, or the shared
 * store behind AppDriver.server. Tests that change shared state, such as the payment gateway
 * lambda or a restaurant's status, put it back in finally so later steps and tests see the
 * defaults.
 */
package com.galdavo

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.galdavo.stub.str
import com.selbenor.DeliveryTimeSelectionBottomDialog
import com.razorpay.Checkout
import com.zalnevan.OrdersFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J32-J37: credits, delivery time, tip, notes, the address and placing the order; and the checks before it. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    /**
     * A getter, so every use reads the current store from AppDriver.server.
     */
    private val store get() = AppDriver.server.store

    /** The tray of a user with a home address who added a dish of the restaurant from its menu, its bill loaded. */
    private fun tray(phone: String, restaurantId: String = "1", itemId: String = "101"): TrayActivity {
        AppDriver.dishAdded(phone, restaurantId, itemId)
        AppDriver.address(store.users.last(), "1", default = true)
        val tray = AppDriver.start(TrayActivity::class.java)
        // The bill must load first, because a zero total means the tray's bill has not arrived
        // yet.
        AppDriver.waitUntil("the bill") { tray.total > 0 }
        // The address label starts with "Home" once the default address set above is shown.
        AppDriver.waitUntil("the address") { tray.findViewById<TextView>(R.id.txt_address_now).text.startsWith("Home") }
        AppDriver.bills()
        return tray
    }

    @Test
    fun j32CreditsComeOffTheBill() {
        AppDriver.dishAdded("9800003201")
        // The 60 is credited to the newest user, the one dishAdded just made.
        store.credit(store.users.last(), 60, "Referral")
        val tray = AppDriver.start(TrayActivity::class.java)
        AppDriver.waitUntil("the credits") { tray.total_credit == "60" }
        AppDriver.click(tray, R.id.btnUseCredits)
        // With credits used, the 60 comes off and the total becomes 211.
        AppDriver.waitUntil("the bill with credits") { tray.total == 211.0 }
        assertEquals("Remove", tray.findViewById<TextView>(R.id.btnUseCredits).text.toString())
        assertEquals("₹ 60.00", tray.findViewById<TextView>(R.id.txtCDiscount).text.toString())
    }

    @Test
    fun j33LaterDeliveryNeedsAPickedSlotAndPickupDropsTheFee() {
        val tray = tray("9800003301")
        AppDriver.waitUntil("the slots") { tray.isTimeSlot }
        AppDriver.click(tray, R.id.rbtnDeliverLater)
        var picker = AppDriver.fragment(tray, DeliveryTimeSelectionBottomDialog::class.java)
        // Applying with no slot picked leaves the tray without a time slot.
        picker.requireView().findViewById<android.view.View>(R.id.btnApplyTime).performClick()
        AppDriver.click(tray, R.id.btnCheckout)
        // No activity started means checkout was refused for the missing slot.
        assertNull("no slot, no checkout", shadowOf(tray).nextStartedActivity)

        AppDriver.bills()
        AppDriver.click(tray, R.id.rbtnDeliverNow)
        AppDriver.bills()
        AppDriver.click(tray, R.id.rbtnDeliverLater)
        picker = AppDriver.fragment(tray, DeliveryTimeSelectionBottomDialog::class.java)
        // Taps the time text in the second slot row, as a user would.
        AppDriver.tapRow(picker, R.id.rcvDeliveryTime, 1, R.id.txtTime)
        picker.requireView().findViewById<android.view.View>(R.id.btnApplyTime).performClick()
        // A picked slot reads like "7:30 PM", with the minutes always 00 or 30.
        assertTrue(tray.timeSlot.matches(Regex("\\d{1,2}:[03]0 [AP]M")))
        AppDriver.click(tray, R.id.btnCheckout)
        // The chosen slot travels to the next screen as the "timeSlot" extra.
        assertEquals(tray.timeSlot, AppDriver.next(tray).intent.getStringExtra("timeSlot"))

        AppDriver.bills()
        AppDriver.click(tray, R.id.rbtnPickup)
        // The pickup total of 241 is the delivery bill of 271 (301 less the 30 tip in the next
        // test) without its 30 delivery fee.
        AppDriver.waitUntil("the pickup bill") { tray.total == 241.0 }
    }

    @Test
    fun j34j35ATipAddsToTheTotalAndNotesReachTheRestaurant() {
        val tray = tray("9800003401")
        AppDriver.waitUntil("the tips") { tray.findViewById<TextView>(R.id.tv30).text == "₹30" }
        AppDriver.click(tray, R.id.tv30)
        // 301.00 is the 271 delivery bill plus the 30 tip.
        assertEquals("301.00", tray.findViewById<TextView>(R.id.txtAmount).text.toString())
        // A bill reloaded for a pickup still carries the tip: 241 and 30.
        AppDriver.click(tray, R.id.rbtnPickup)
        AppDriver.waitUntil("the pickup bill") { tray.total == 241.0 }
        assertEquals("271.00", tray.findViewById<TextView>(R.id.txtAmount).text.toString())
        AppDriver.bills()
        AppDriver.click(tray, R.id.rbtnDeliverNow)
        // Back to delivery, the reloaded bill still adds the tip: 271 and 30.
        AppDriver.waitUntil("the delivery bill with the tip") { tray.findViewById<TextView>(R.id.txtAmount).text.toString() == "301.00" }

        AppDriver.click(tray, R.id.btnAdd)
        AppDriver.dialog().findViewById<EditText>(R.id.edittext).setText("No onions")
        AppDriver.dialog().findViewById<android.view.View>(R.id.add).performClick()
        // The notes are checked in the store's carts, which is where the restaurant reads them.
        AppDriver.waitUntil("the notes saved") { AppDriver.stored { carts.values.any { it.notes == "No onions" } } }

        // The tip is paid with the order.
        AppDriver.click(tray, R.id.btnCheckout)
        val payment = AppDriver.next(tray).intent
        // The total goes to the payment screen as the text of a Double, so "301.0", while the tip
        // keeps two decimals.
        assertEquals("301.0", payment.getStringExtra("total"))
        assertEquals("30.00", payment.getStringExtra("tip"))
    }

    @Test
    fun j36AnotherSavedAddressIsPicked() {
        val tray = tray("9800003601")
        val office = AppDriver.address(store.users.last(), "2", default = false)
        AppDriver.click(tray, R.id.txt_address_now)
        val picker = AppDriver.next(tray)
        assertEquals(2, AppDriver.rowsOf(picker, R.id.rcvAddress, 2))
        AppDriver.tapRowOf(picker, R.id.rcvAddress, 1)
        // Delivers the picker's result to the tray as the system would, with its own result code
        // and intent.
        shadowOf(tray).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The tray now holds the office address's id, taken from the stored address object.
        assertEquals(office.str("id"), tray.addressesModel.id)
        assertTrue(tray.findViewById<TextView>(R.id.txt_address_now).text.startsWith("Office"))
    }

    @Test
    fun j36WithoutAnAddressTheAddScreenOpensOnce() {
        AppDriver.dishAdded("9800003602")
        val screen = AppDriver.launch(DeliveryAddressActivity::class.java)
        // With no saved address, the list screen starts the add screen on its own.
        assertEquals(AddAddressActivity::class.java.name, AppDriver.next(screen.get()).javaClass.name)
        // Back from it without adding one, the list stays.
        screen.pause().resume()
        AppDriver.waitUntil("the list reloaded") { !screen.get().dialog.isShowing }
        // Runs any work still posted on the main looper, so a second start of the add screen would
        // be queued before the check below.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(screen.get()).nextStartedActivity)
    }

    @Test
    fun j37AnUnpaidOrderStaysInTheTrayAndAPaidOneIsPlacedAndListed() {
        val tray = tray("9800003701")
        AppDriver.click(tray, R.id.btnCheckout)
        val payment = AppDriver.next(tray) as PaymentMethodActivity
        AppDriver.click(payment, R.id.btnPay)
        AppDriver.waitUntil("the unpaid checkout") { ShadowToast.getTextOfLatestToast()?.startsWith("Payment was not completed") == true }
        // This holds when the store has no orders at all, or when none belong to this user.
        assertTrue(store.orders.isEmpty() || store.orders.values.none { it.userId == store.users.last().id })

        // While the gateway lambda returns null the payment stays incomplete. This one returns an
        // id built from the order's order_id, so payment succeeds.
        Checkout.gateway = { "pay_" + it.getString("order_id") }
        try {
            AppDriver.click(payment, R.id.btnPay)
            val confirmation = AppDriver.next(payment)
            // single throws unless this user has exactly one order.
            val order = store.orders.values.single { it.userId == store.users.last().id }
            assertEquals("#${order.id}", confirmation.findViewById<TextView>(R.id.txtOrderId).text)
            // Placing the order removes the user's cart from the store.
            assertNull(store.carts[order.userId])
            AppDriver.click(confirmation, R.id.btnTrackOrder)
            val orders = AppDriver.fragment(AppDriver.next(confirmation) as HomeTabActivity, OrdersFragment::class.java)
            assertEquals(1, AppDriver.rows(orders, R.id.recycle_current, 1))
        } finally {
            // Restores the null gateway so later tests see unpaid payments again.
            Checkout.gateway = { null }
        }
    }

    @Test
    fun checkoutStopsBelowTheMinimumWhenClosedAndOutOfRange() {
        // Restaurant "3" with item "301" makes a bill below that restaurant's minimum of 200.
        val small = tray("9800003801", restaurantId = "3", itemId = "301")
        AppDriver.click(small, R.id.btnCheckout)
        assertEquals("Minimum order value for restaurant is 200", ShadowToast.getTextOfLatestToast())

        val tray = tray("9800003802")
        store.restaurant("1")!!.addProperty("available_status", "Closed")
        try {
            AppDriver.click(tray, R.id.btnCheckout)
            AppDriver.waitUntil("the closed notice") { ShadowToast.getTextOfLatestToast() == "Delivery is not available from this restaurant at present" }
        } finally {
            // Reopens restaurant "1", because the steps below check out from that restaurant's
            // tray again.
            store.restaurant("1")!!.addProperty("available_status", "Open")
        }

        // A third, default address whose coordinates the test treats as outside the restaurant's
        // delivery range.
        val far = AppDriver.address(store.users.last(), "3", default = true, latitude = "23.2156", longitude = "72.6369")
        AppDriver.click(tray, R.id.txt_address_now)
        val picker = AppDriver.next(tray)
        AppDriver.rowsOf(picker, R.id.rcvAddress, 2)
        AppDriver.tapRowOf(picker, R.id.rcvAddress, 1)
        // Sends RESULT_OK explicitly, so the tray takes the pick whatever result the picker set.
        shadowOf(tray).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        AppDriver.waitUntil("the far bill") { tray.is_valid_address == 1 }
        AppDriver.click(tray, R.id.btnCheckout)
        assertEquals("This restaurant does not deliver to this address", ShadowToast.getTextOfLatestToast())
        // After the refusal, the far address stays selected on the tray.
        assertEquals(far.str("id"), tray.addressesModel.id)
    }
}
