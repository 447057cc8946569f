/*
 * Checks the home feed against the stub server's data. It checks each restaurant list in its
 * expected order, the cuisine count, the two banners and the tray badge. It then checks that a
 * dish banner opens the menu of its restaurant at the right page. Lists are compared by restaurant
 * name only.
 */
package com.galdavo

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galdavo.stub.Cart
import com.models.HomeModel
import com.zalnevan.HomeFragment
import com.zalnevan.MenuFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J10HomeFeedTest {

    /**
     * Reads each adapter's restList through AppDriver.items and keeps only the names, so the
     * assertions compare order as well as content.
     */
    private fun names(recycler: RecyclerView) =
        AppDriver.items<HomeModel.FeautureRestaurant>(recycler.adapter!!, "restList").map { it.name }

    @Test
    fun homeShowsTheFeedAroundTheUserAndTheBanners() {
        val user = AppDriver.knownUser("9800001001")
        // Two cart lines with quantities 2 and 1 are seeded, so the badge is expected to read 3,
        // the sum of quantities, not the count of lines.
        AppDriver.server.store.carts[user.id] = Cart("o-1001", "2").apply {
            items["201"] = Triple(2, "", "2026-12-17 10:00:00.000")
            items["202"] = Triple(1, "", "2026-12-17 10:01:00.000")
        }
        AppDriver.signIn(user)
        val home = AppDriver.start(HomeTabActivity::class.java)
        // Only one list is waited on before all are read, so the others are expected to be filled
        // by then too.
        AppDriver.waitUntil("the feed") { (home.findViewById<RecyclerView>(R.id.rcvNearbyRests)?.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("Punjab Grill House", "Gujarati Thali Ghar", "Dragon Wok"), names(home.findViewById(R.id.rcvNearbyRests)))
        assertEquals(listOf("Punjab Grill House", "Gujarati Thali Ghar"), names(home.findViewById(R.id.rcvFeaturedRest)))
        assertEquals(listOf("Gujarati Thali Ghar", "Punjab Grill House", "Dragon Wok"), names(home.findViewById(R.id.rcvTopRated)))
        assertEquals(listOf("Corner Pizza Co"), names(home.findViewById(R.id.rcv_non_partner)))
        assertEquals(5, home.findViewById<RecyclerView>(R.id.rcvCuisine).adapter!!.itemCount)
        AppDriver.waitUntil("the banners") { (home.findViewById<ViewPager>(R.id.vPager).adapter?.count ?: 0) == 2 }
        val feed = AppDriver.fragment(home, HomeFragment::class.java)
        AppDriver.waitUntil("the tray badge") { feed.requireView().findViewById<android.widget.TextView>(R.id.cart_badge).text == "3" }

        // The dish's banner opens its restaurant's menu at the dish's category.
        var banner: BannerFragment? = null
        AppDriver.waitUntil("the dish banner") {
            // Banners are picked by type "Item" and only once their view exists, so the click
            // below finds the banner image.
            banner = home.supportFragmentManager.fragments.filterIsInstance<BannerFragment>().firstOrNull { it.sType == "Item" && it.view != null }
            banner != null
        }
        banner!!.requireView().findViewById<android.view.View>(R.id.ivBanner).performClick()
        val menu = AppDriver.fragment(home, MenuFragment::class.java)
        // The menu must be for restaurant "1", the dish's restaurant.
        assertEquals("1", menu.requireArguments().getString("restaurantId"))
        AppDriver.waitUntil("the Main Course page") { menu.requireView().findViewById<ViewPager>(R.id.menuPager).currentItem == 1 }
    }
}
