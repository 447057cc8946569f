/*
 * Opens restaurant screens by posting RestaurantClickEvent on the default EventBus while home is
 * showing; the index value picks the tab to show. The first test counts review and photo rows and
 * checks the share text. The second opens a combo offer and adds its dishes with its code to the
 * tray. It then checks the bill and the coupon stored on the cart.
 */
package com.galdavo

import android.content.Intent
import com.galdavo.stub.str
import com.models.RestaurantClickEvent
import com.zalnevan.RestPhotosFragment
import com.zalnevan.RestReviewFragment
import com.zalnevan.RestOffersFragment
import com.zalnevan.RestaurantInfoFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J27, J28: the restaurant's info tabs, and an offer's dishes added to the tray with its code. */
@RunWith(RobolectricTestRunner::class)
class RestaurantInfoTest {

    @Test
    fun j27TheInfoTabsShowReviewsAndPhotosAndShareTheLink() {
        val home = AppDriver.home("9800002701")
        // Restaurant "1" with index "2" is expected to show its reviews; restaurant "3" with index
        // "1" below shows its offers.
        EventBus.getDefault().post(RestaurantClickEvent("1", "RestaurantInfo", index = "2"))
        val reviews = AppDriver.fragment(home, RestReviewFragment::class.java)
        assertEquals(2, AppDriver.rows(reviews, R.id.rcvItems, 2))
        assertEquals(2, AppDriver.rows(AppDriver.fragment(home, RestPhotosFragment::class.java), R.id.rcvItems, 2))

        val info = AppDriver.fragment(home, RestaurantInfoFragment::class.java)
        info.requireView().findViewById<android.view.View>(R.id.share).performClick()
        // Sharing starts a chooser, so the shared intent is the one wrapped in its EXTRA_INTENT.
        val shared = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Find Best Restaurant on TastyBite \nhttps://galdavo.com/restaurant/1", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun j28AComboOfferAddsItsDishesAndItsCode() {
        val home = AppDriver.home("9800002801")
        EventBus.getDefault().post(RestaurantClickEvent("3", "RestaurantInfo", index = "1"))
        val offers = AppDriver.fragment(home, RestOffersFragment::class.java)
        assertEquals(2, AppDriver.rows(offers, R.id.rcvItems, 2))
        // Row 1, the second offer, is the combo.
        AppDriver.tapRow(offers, R.id.rcvItems, 1)
        val offer = AppDriver.next(home) as OfferDetailActivity
        assertEquals(2, AppDriver.rowsOf(offer, R.id.recycle_view, 2))
        AppDriver.click(offer, R.id.btn_repeat)
        // Tapped again while its dishes go in, it sends them once.
        if (offer.findViewById<android.view.View>(R.id.btn_repeat).isEnabled) AppDriver.click(offer, R.id.btn_repeat)
        val tray = AppDriver.next(offer) as TrayActivity
        assertEquals(2, offer.cart_List.size)
        // 160 + 240 for the dishes less 60 for the combo; 5% tax on 340, 30 delivery, 10 packaging.
        AppDriver.waitUntil("the combo's bill") { tray.total == 397.0 }
        // The coupon is read from the single stored cart for restaurant "3" that carries one.
        assertEquals("WOKCOMBO", AppDriver.server.store.carts.values.single { it.restaurantId == "3" && it.coupon != null }.coupon!!.str("coupon_code"))
    }
}
