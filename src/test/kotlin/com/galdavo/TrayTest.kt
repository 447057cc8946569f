/*
 * Robolectric tests drive the restaurant menus, the dish rows and TrayActivity through AppDriver,
 * then check both the screens and the cart kept in AppDriver.server's store. Each test uses its
 * own phone number and takes the newest entry of store.users as its user. That user's cart maps a
 * dish id to a pair whose first value is the quantity. Checks that follow a tap poll a view or the
 * store with AppDriver.waitUntil rather than asserting at once. The expected bills build on the
 * prices named in the comments: 220 for dish 101 and 260 for the second dish.
 */
package com.galdavo

import com.eldevio.getPreferenceString
import com.models.RestaurantClickEvent
import com.zalnevan.BottomSheet.ItemDetailsFragment
import com.zalnevan.ItemListFragment
import com.zalnevan.MenuFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RobolectricTestRunner

/** J24-J26, J29-J31: the menu, adding dishes, the tray and its bill, changing quantities, promo codes. */
@RunWith(RobolectricTestRunner::class)
class TrayTest {

    @Test
    fun j24TheMenuAddsADishToTheTray() {
        val home = AppDriver.dishAdded("9800002401")
        // The newest user in the store is this test's user; getValue throws, failing the test, if
        // that user has no cart.
        val cart = AppDriver.server.store.carts.getValue(AppDriver.server.store.users.last().id)
        assertEquals(1, cart.items.getValue("101").first)
        // The cart_res preference holds the id of the restaurant whose dishes are in the tray,
        // here restaurant "1".
        assertEquals("1", getPreferenceString(home, "cart_res"))

        // Without a connection the user is told the dish did not go in.
        AppDriver.server.unreachable.add("api/order/addCart")
        // The finally block empties the unreachable list so that addCart answers again even when
        // the assertion fails.
        try {
            AppDriver.tapRow(AppDriver.fragment(home, ItemListFragment::class.java, first = true), R.id.rcvItems, 0, R.id.btnPlus)
            assertEquals("No internet connection", AppDriver.alertMessage())
        } finally {
            AppDriver.server.unreachable.clear()
        }
        // The failed add left the store alone, so the quantity is still the single dish that
        // dishAdded put in.
        assertEquals(1, cart.items.getValue("101").first)
    }

    @Test
    fun j24j26TheMenuMarksVegDishesAndItsTrayCardSumsTheLines() {
        val home = AppDriver.dishAdded("9800002402")
        val dishes = AppDriver.fragment(home, ItemListFragment::class.java, first = true)
        // icon reads, through Robolectric's shadow, the drawable resource that a row's veg/non-veg
        // image was created from; row 0 is expected to be veg and row 1 non-veg.
        val icon = { row: Int -> shadowOf(AppDriver.rowView(dishes.requireView().findViewById(R.id.rcvItems), row)
            .findViewById<ImageView>(R.id.imgVegNonVeg).drawable).createdFromResId }
        assertEquals(R.drawable.icon_veg, icon(0))
        assertEquals(R.drawable.icon_nonveg, icon(1))

        val user = AppDriver.server.store.users.last()
        AppDriver.tapRow(AppDriver.fragment(home, ItemListFragment::class.java, first = true), R.id.rcvItems, 0, R.id.btnPlus)
        // Row 0's plus raises dish 101 from 1 to 2, and the next tap waits until the store shows
        // that quantity.
        AppDriver.waitUntil("two in the tray") { AppDriver.stored { carts[user.id]?.items?.get("101")?.first == 2 } }
        AppDriver.bills()
        AppDriver.tapRow(AppDriver.fragment(home, ItemListFragment::class.java, first = true), R.id.rcvItems, 1, R.id.btnPlus)
        // 2 x Paneer Tikka at 220 and 1 x Seekh Kebab at 260: the bill's subtotal.
        val menu = AppDriver.fragment(home, MenuFragment::class.java)
        // Worked: 2 × 220 + 1 × 260 = 700, which the tray card shows with two decimals as
        // "700.00".
        AppDriver.waitUntil("the tray card") { menu.requireView().findViewById<TextView>(R.id.txtAmount).text == "700.00" }
        assertEquals(android.view.View.VISIBLE, menu.requireView().findViewById<TextView>(R.id.item_more).visibility)
    }

    @Test
    fun j26ADishOfAnotherRestaurantReplacesTheTrayOnlyOnceConfirmed() {
        val home = AppDriver.dishAdded("9800002601")
        val user = AppDriver.server.store.users.last()
        // Posting a RestaurantClickEvent for restaurant "2" opens a second MenuFragment, so the
        // wait counts two.
        EventBus.getDefault().post(RestaurantClickEvent("2", "RestMenu"))
        AppDriver.waitUntil("the second menu") { home.supportFragmentManager.fragments.filterIsInstance<MenuFragment>().size == 2 }
        var thali: ItemListFragment? = null
        // The list is looked up again on each poll because its view may not exist yet; the last
        // MenuFragment belongs to restaurant 2, and its rows must reach 2.
        AppDriver.waitUntil("its dishes") {
            thali = home.supportFragmentManager.fragments.filterIsInstance<MenuFragment>().last()
                .childFragmentManager.fragments.filterIsInstance<ItemListFragment>().firstOrNull { it.view != null }
            thali != null && AppDriver.rows(thali!!, R.id.rcvItems, 2) == 2
        }
        AppDriver.tapRow(thali!!, R.id.rcvItems, 0, R.id.btnPlus)
        (AppDriver.dialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals("1", AppDriver.server.store.carts.getValue(user.id).restaurantId)
        AppDriver.tapRow(thali!!, R.id.rcvItems, 0, R.id.btnPlus)
        // This time the dialog is confirmed, so the cart moves to restaurant 2 and keeps only dish
        // 201, dropping dish 101.
        AppDriver.confirm()
        AppDriver.waitUntil("the new tray") { AppDriver.stored { carts[user.id]?.restaurantId == "2" } }
        assertEquals(setOf("201"), AppDriver.stored { carts.getValue(user.id).items.keys.toSet() })
    }

    @Test
    fun j25ADishOpensItsDetails() {
        val home = AppDriver.home("9800002501")
        EventBus.getDefault().post(RestaurantClickEvent("2", "RestMenu"))
        val thali = AppDriver.fragment(home, ItemListFragment::class.java, first = true)
        assertEquals(2, AppDriver.rows(thali, R.id.rcvItems, 2))
        // Tapping row 0's mainView, not its plus button, opens the dish's ItemDetailsFragment.
        AppDriver.tapRow(thali, R.id.rcvItems, 0, R.id.mainView)
        val details = AppDriver.fragment(home, ItemDetailsFragment::class.java)
        assertEquals("Special Gujarati Thali", details.requireView().findViewById<android.widget.TextView>(R.id.txtDishName).text)
        // The price shows with a rupee sign and no decimals.
        assertEquals("₹250", details.requireView().findViewById<android.widget.TextView>(R.id.txtCost).text)
    }

    @Test
    fun j29j30TheTrayBillsTheDishesAndChangesQuantities() {
        AppDriver.dishAdded("9800002901")
        val tray = AppDriver.start(TrayActivity::class.java)
        // The first check waits until the bill has arrived and total is above zero.
        AppDriver.waitUntil("the bill") { tray.total > 0 }
        AppDriver.bills()
        // 220 for the dish, 5% tax on it, 30 delivery and 10 packaging.
        assertEquals(271.0, tray.total, 0.001)
        val user = AppDriver.server.store.users.last()
        AppDriver.tapRowOf(tray, R.id.rcvTrayItems, 0, R.id.btnPlus)
        AppDriver.waitUntil("two in the tray") { AppDriver.stored { carts[user.id]?.items?.get("101")?.first == 2 } }
        // Both waits matter: the store shows 2 first, and only afterwards does the tray's total
        // rise past 271.
        AppDriver.waitUntil("the new bill") { tray.total > 271.0 }
        // Worked: 440 + 22 tax + 30 delivery + 10 packaging = 502; delivery and packaging do not
        // grow with the quantity.
        assertEquals(502.0, tray.total, 0.001)
    }

    @Test
    fun j31APromoCodeLowersTheBillUntilRemovedAndAWrongOneIsRefused() {
        AppDriver.dishAdded("9800003101")
        val tray = AppDriver.start(TrayActivity::class.java)
        AppDriver.waitUntil("the bill") { tray.total > 0 }
        // The code dialog is opened only once isPromo has turned true.
        AppDriver.waitUntil("the restaurant's offers") { tray.isPromo }
        AppDriver.bills()
        AppDriver.click(tray, R.id.btnCheckCode)
        val dialog = AppDriver.dialog()
        // The server does not accept NOPE10, so a toast refuses it and the total stays at 271.
        dialog.findViewById<android.widget.EditText>(R.id.edtDialogCode).setText("NOPE10")
        dialog.findViewById<android.view.View>(R.id.btnDialogApply).performClick()
        AppDriver.waitUntil("the refusal") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Invalid coupon code" }
        assertEquals(271.0, tray.total, 0.001)

        AppDriver.click(tray, R.id.btnCheckCode)
        AppDriver.dialog().findViewById<android.widget.EditText>(R.id.edtDialogCode).setText("WELCOME50")
        AppDriver.dialog().findViewById<android.view.View>(R.id.btnDialogApply).performClick()
        // 50% of 220 is capped at 100; tax is 5% of the 120 left, with 30 delivery and 10 packaging.
        AppDriver.waitUntil("the discounted bill") { tray.total < 271.0 }
        // Worked: 50% of 220 is 110, capped to 100, which leaves 120; 120 + 6 tax + 30 + 10 = 166.
        assertEquals(166.0, tray.total, 0.001)

        // With a code applied, btnApplyCode removes it, and the total returns to 271.
        AppDriver.click(tray, R.id.btnApplyCode)
        AppDriver.waitUntil("the code removed") { tray.total == 271.0 }
    }
}
