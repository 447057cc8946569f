/*
 * Checks home features beyond the lists: sort from the filter screen, map markers, favourites,
 * shared restaurant links, the forced update prompt and push token registration. Each test drives
 * the screens through AppDriver and checks either what is shown or what reached the shared store
 * on AppDriver.server. The update test changes the seeded remote_config and restores it in
 * finally, because the store's seed is shared with other tests.
 */
package com.galdavo

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.eldevio.setPreference
import com.models.HomeModel
import com.models.SearchModel
import com.zalnevan.FavouriteRestaurantsFragment
import com.zalnevan.HomeFragment
import com.zalnevan.RestaurantInfoFragment
import com.zalnevan.SearchFragment
import com.zalnevan.SearchMapFragment
import io.ak1.BubbleTabBar
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J17-J23: filtering, the map, favourites, a shared link, the update check and the push token. */
@RunWith(RobolectricTestRunner::class)
class HomeExtrasTest {

    /**
     * Reads restaurant names from the search grid adapter's "restList", in adapter order.
     */
    private fun searchNames(fragment: androidx.fragment.app.Fragment) = AppDriver.items<SearchModel.Restaurant>(
        fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rcvSearchGrid).adapter!!, "restList").map { it.name }

    @Test
    fun j17SortChosenInTheFilterOrdersTheSearch() {
        val home = AppDriver.home("9800001701")
        val filter = AppDriver.start(SearchFilterActivity::class.java)
        val sortBy = AppDriver.fragment(filter, com.zalnevan.SortByFragment::class.java)
        // Row index 3 is the fourth sort option, which gives the order asserted below.
        AppDriver.tapRow(sortBy, R.id.rcvItems, 3)
        // Listing from the filter opens the sorted search on the home screen started above.
        AppDriver.click(filter, R.id.btnList)
        val search = AppDriver.fragment(home, SearchFragment::class.java)
        assertEquals(4, AppDriver.rows(search, R.id.rcvSearchGrid, 4))
        assertEquals(listOf("Gujarati Thali Ghar", "Dragon Wok", "Punjab Grill House", "Corner Pizza Co"), searchNames(search))
    }

    @Test
    fun j18TheMapShowsAMarkerForEachRestaurant() {
        val home = AppDriver.home("9800001801")
        EventBus.getDefault().post("SearchMap")
        val map = AppDriver.fragment(home, SearchMapFragment::class.java)
        // While the map is not ready, reading its markers can throw, and runCatching counts that
        // as not yet.
        AppDriver.waitUntil("the markers") { runCatching { map.googleMap.markers.size == 4 }.getOrDefault(false) }
        assertTrue(map.googleMap.markers.any { it.title == "Dragon Wok" })
    }

    @Test
    fun j19j20AFavouriteFromHomeIsListedInTheAccount() {
        val home = AppDriver.home("9800001901")
        val feed = AppDriver.fragment(home, HomeFragment::class.java)
        // Taps the favourite button inside the second nearby row, not the row itself.
        AppDriver.tapRow(feed, R.id.rcvNearbyRests, 1, R.id.btnFavourite)
        // The same row, index 1, is read back from the adapter's "restList" until it shows as a
        // favourite.
        AppDriver.waitUntil("the favourite") { AppDriver.items<HomeModel.FeautureRestaurant>(feed.nearByrestaurantAdapter, "restList")[1].is_favorite == 1 }
        // In the store, restaurant "2" is then the newest user's only favourite.
        assertEquals(setOf("2"), AppDriver.server.store.favourites(AppDriver.server.store.users.last().id))

        // Selecting tab 3 of the bottom bar opens the favourites list.
        home.findViewById<BubbleTabBar>(R.id.navView).setSelected(3, true)
        val favourites = AppDriver.fragment(home, FavouriteRestaurantsFragment::class.java)
        assertEquals(1, AppDriver.rows(favourites, R.id.rcvFavourites, 1))
    }

    @Test
    fun j21ASharedRestaurantLinkOpensTheRestaurant() {
        AppDriver.signIn(AppDriver.knownUser("9800002101"))
        val splash = AppDriver.start(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://galdavo.com/restaurant/3"), AppDriver.context, SplashActivity::class.java))
        val home = AppDriver.next(splash) as HomeTabActivity
        // The id at the end of the link path reaches home as the "share" extra, and home opens
        // that restaurant.
        assertEquals("3", home.intent.getStringExtra("share"))
        val info = AppDriver.fragment(home, RestaurantInfoFragment::class.java)
        assertEquals("3", info.requireArguments().getString("restaurantId"))

        // A link without an id opens home.
        val bare = AppDriver.start(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://galdavo.com/restaurant/"), AppDriver.context, SplashActivity::class.java))
        assertEquals(HomeTabActivity::class.java, AppDriver.next(bare).javaClass)
    }

    @Test
    fun j22ANewerRequiredVersionAsksToUpdate() {
        val config = AppDriver.server.store.seed.getAsJsonObject("remote_config")
        config.addProperty("force_update_ca", "1")
        // A required version of 99, with force_update_ca set to "1", makes the app ask for an
        // update.
        config.addProperty("android_version_ca", "99")
        try {
            AppDriver.home("9800002201")
            AppDriver.waitUntil("the update dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
            assertEquals("Update", (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        } finally {
            // Restores the seed so later tests open home without the dialog.
            config.addProperty("force_update_ca", "0")
            config.addProperty("android_version_ca", "1")
        }
    }

    @Test
    fun j23TheDeviceRegistersItsPushTokenAndANewTokenReplacesIt() {
        AppDriver.home("9800002301")
        val user = AppDriver.server.store.users.last()
        AppDriver.waitUntil("the token") { AppDriver.stored { deviceTokens.containsKey(user.id) } }
        // The first registered token starts with "iid-".
        assertTrue(AppDriver.server.store.deviceTokens.getValue(user.id).get("device_token").asString.startsWith("iid-"))
        // A new token delivered to the service replaces the stored one for the same user.
        org.robolectric.Robolectric.setupService(MyFcmListenerService::class.java).onNewToken("fresh-token")
        AppDriver.waitUntil("the new token") { AppDriver.stored { deviceTokens.getValue(user.id).get("device_token").asString == "fresh-token" } }
    }
}
