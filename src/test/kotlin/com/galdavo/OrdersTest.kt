/*
 * Walks a signed-in user through the order screens against the stub server. It covers the orders
 * tab's current and past lists and re-ordering, the status screen and its cancel rule, and
 * tracking time with driver updates. It also covers rating a delivered order and a pickup, and
 * calling the restaurant. Orders are created with AppDriver.placedOrder and moved along with
 * AppDriver.advance. Some rules are checked by posting to the server directly and reading its
 * reply message, besides the screens.
 */
package com.galdavo

import android.Manifest
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galdavo.stub.User
import com.galdavo.stub.str
import com.models.EventRating
import com.zalnevan.OrdersFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J38-J45: the orders, their status, tracking, details, cancelling, re-ordering, rating and calling. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    /**
     * A getter, so each use reads the server's current store.
     */
    private val store get() = AppDriver.server.store

    /**
     * Creates the user and signs them in in one step; each test passes its own phone so users do
     * not clash.
     */
    private fun user(phone: String): User = AppDriver.knownUser(phone).also { AppDriver.signIn(it) }

    /**
     * Order screens receive the order id under the "model" extra.
     */
    private fun <T : android.app.Activity> open(type: Class<T>, orderId: String) =
        AppDriver.start(type, Intent(AppDriver.context, type).putExtra("model", orderId))

    /** Taps the rating view at its star, as a finger would. */
    private fun rate(view: View, stars: Int) {
        // Laying the view out 500 pixels wide splits it into 100-pixel bands, one per star.
        view.layout(0, 0, 500, 100)
        // x = stars * 100 - 50 lands in the middle of the chosen band, e.g. 4 stars gives 350,
        // inside the fourth band from 300 to 400; y = 50 is mid-height, and only ACTION_UP is
        // sent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stars * 100 - 50f, 50f, 0))
    }

    @Test
    fun j38j43TheOrdersTabListsCurrentAndPastOrdersAndReordersAPastOne() {
        val user = user("9800003801")
        // Advancing the first order by 5 makes it a past order while the second stays current, so
        // each list should hold one row.
        AppDriver.advance(AppDriver.placedOrder(user), 5)
        AppDriver.placedOrder(user)
        // Position 2 opens home on the orders tab.
        val home = AppDriver.start(HomeTabActivity::class.java, Intent(AppDriver.context, HomeTabActivity::class.java).putExtra("position", 2))
        val orders = AppDriver.fragment(home, OrdersFragment::class.java)
        assertEquals(1, AppDriver.rows(orders, R.id.recycle_current, 1))
        assertEquals(1, AppDriver.rows(orders, R.id.rcvPastOrders, 1))

        AppDriver.tapRow(orders, R.id.rcvPastOrders, 0, R.id.btnReOrder)
        val tray = AppDriver.next(home) as TrayActivity
        assertTrue(tray.reorder)
        // Re-ordering must rebuild the cart with the past order's dishes, 101 once and 102 twice;
        // only the quantity, the first of each triple, is compared.
        assertEquals(mapOf("101" to 1, "102" to 2), store.carts.getValue(user.id).items.mapValues { it.value.first })
    }

    @Test
    fun j38ANewUserIsToldThereAreNoOrdersYet() {
        user("9800003802")
        val home = AppDriver.start(HomeTabActivity::class.java, Intent(AppDriver.context, HomeTabActivity::class.java).putExtra("position", 2))
        val orders = AppDriver.fragment(home, OrdersFragment::class.java).requireView()
        AppDriver.waitUntil("the empty history") { orders.findViewById<View>(R.id.labelPastOrders).visibility == View.GONE }
        assertEquals(View.VISIBLE, orders.findViewById<View>(R.id.layoutNoOrder).visibility)
    }

    @Test
    fun j39j42TheStatusFollowsTheOrderWhichCancelsOnlyUntilConfirmed() {
        val user = user("9800003901")
        val first = AppDriver.placedOrder(user)
        val status = open(OrderStatusActivity::class.java, first)
        AppDriver.waitUntil("the status") { status.findViewById<TextView>(R.id.txtOrderStatus).text == "Order placed" }
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.btnCancelOrder).visibility)
        AppDriver.advance(first)
        // The open status screen is expected to refresh its status once an EventRating is posted.
        EventBus.getDefault().post(EventRating())
        AppDriver.waitUntil("the new status") { status.findViewById<TextView>(R.id.txtOrderStatus).text == "Order confirmed" }
        assertEquals(View.GONE, status.findViewById<View>(R.id.btnCancelOrder).visibility)
        // Once confirmed, the server also refuses a cancel sent to it directly.
        assertEquals("The restaurant has accepted this order; it can no longer be cancelled",
            AppDriver.post("api/order/cancelOrder", "user_id" to user.id, "order_id" to first).str("message"))

        val second = AppDriver.placedOrder(user)
        val detail = open(OrderDetailActivity::class.java, second)
        // The bill text showing means the details have loaded before cancelling.
        AppDriver.waitUntil("the bill") { detail.findViewById<TextView>(R.id.txtAmount).text == "817.00" }
        AppDriver.click(detail, R.id.btn_cancel_order)
        AppDriver.dialog().findViewById<EditText>(R.id.edittext).setText("Ordered by mistake")
        AppDriver.dialog().findViewById<View>(R.id.add).performClick()
        AppDriver.waitUntil("the cancellation") { AppDriver.stored { orders.getValue(second).status == 7 } }
        // The cancel reason typed in the dialog must be stored first in the order's history.
        assertEquals("Ordered by mistake", AppDriver.stored { orders.getValue(second).history.first().str("reason") })
    }

    @Test
    fun j40TrackingShowsTheDriverAndTheTimeLeft() {
        val order = AppDriver.placedOrder(user("9800004001"))
        AppDriver.advance(order, 4)
        AppDriver.post("control/driver", "order_id" to order, "latitude" to "23.0300", "longitude" to "72.5600")
        // launch returns the controller, kept so the screen can be paused, stopped and destroyed
        // later.
        val screen = AppDriver.launch(TrackingActivity::class.java, Intent(AppDriver.context, TrackingActivity::class.java).putExtra("model", order))
        val tracking = screen.get()
        AppDriver.waitUntil("the time left") { tracking.findViewById<TextView>(R.id.txtArrivalIn).text.endsWith("mins") }
        // 1.6 km from the restaurant to the user at city speed.
        assertEquals("5 mins", tracking.findViewById<TextView>(R.id.txtArrivalIn).text.toString())

        // Once left, the screen no longer follows the driver.
        screen.pause().stop().destroy()
        AppDriver.post("control/driver", "order_id" to order, "latitude" to "23.0350", "longitude" to "72.5650")
        AppDriver.runFor(3000)
        // The first post's 23.0300 parses to 23.03; the delta of 0.0 demands an exact match, so
        // the second post's 23.0350 must not have reached the screen.
        assertEquals(23.03, tracking.rider!!.driverLat, 0.0)
    }

    @Test
    fun j44ADeliveredOrderIsRatedWithItsDishesAndAPickupWithoutDelivery() {
        val user = user("9800004401")
        val order = AppDriver.placedOrder(user)
        // Before delivery the server refuses a review outright.
        assertEquals("You can rate an order once it is delivered",
            AppDriver.post("api/customer/saveOrderReview", "user_id" to user.id, "order_id" to order, "food_rating" to "4").str("message"))
        AppDriver.advance(order, 5)
        val detail = open(OrderDetailActivity::class.java, order)
        AppDriver.waitUntil("the review button") { detail.findViewById<View>(R.id.btnAddReview).visibility == View.VISIBLE }
        AppDriver.click(detail, R.id.btnAddReview)
        val rating = AppDriver.next(detail) as YourRatingsActivity
        rate(rating.findViewById(R.id.ratingDish), 4)
        // The second bar's 5 stars are expected to become the stored delivery_rating of "5.0".
        rate(rating.findViewById(R.id.ratingDish2), 5)
        AppDriver.click(rating, R.id.radDish)
        // Each dish row is tapped to show its rating bar, then given 3 + row stars, so dish 101
        // gets 3 and dish 102 gets 4, as asserted below.
        for (row in 0..1) {
            AppDriver.tapRowOf(rating, R.id.recycle_dishes, row)
            rate(rating.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycle_dishes)
                .findViewHolderForAdapterPosition(row)!!.itemView.findViewById(R.id.ratingDish), 3 + row)
        }
        AppDriver.click(rating, R.id.btnApply)
        AppDriver.waitUntil("the dish ratings") { AppDriver.stored { orders.getValue(order).dishRatings.size == 2 } }
        assertEquals("5.0", store.orders.getValue(order).rating!!.str("delivery_rating"))
        assertEquals(mapOf("101" to "3.0", "102" to "4.0"), store.orders.getValue(order).dishRatings)

        // A pickup advanced by 4 already offers a review, and its rating screen must hide the
        // delivery section.
        val pickup = AppDriver.placedOrder(user, pickup = true)
        AppDriver.advance(pickup, 4)
        val pickupDetail = open(OrderDetailActivity::class.java, pickup)
        AppDriver.waitUntil("the review button") { pickupDetail.findViewById<View>(R.id.btnAddReview).visibility == View.VISIBLE }
        AppDriver.click(pickupDetail, R.id.btnAddReview)
        assertEquals(View.GONE, AppDriver.next(pickupDetail).findViewById<View>(R.id.linear_delivery).visibility)
    }

    @Test
    fun j45TheRestaurantIsCalledFromTheOrder() {
        val order = AppDriver.placedOrder(user("9800004501"))
        // CALL_PHONE is granted up front so the contact button can start the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val status = open(OrderStatusActivity::class.java, order)
        // Waits until the screen has loaded the restaurant's phone before tapping contact.
        AppDriver.waitUntil("the order") { status.phone.isNotEmpty() }
        AppDriver.click(status, R.id.btnContact)
        val call = shadowOf(status).nextStartedActivity
        // ACTION_CALL places the call directly rather than opening the dialler, and the data must
        // be a tel: URI of the restaurant's number.
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:9876500001", call.dataString)
    }
}
