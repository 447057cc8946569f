/*
 * Checks the lists a signed-in user reaches from home: nearby restaurants, cuisines, featured
 * dishes, offers, the search bar and a dish search. Each test opens home with a phone number of
 * its own, then clicks, taps or posts an EventBus event to open a screen, and asserts on the rows
 * and names it shows. AppDriver does the driving throughout. Its rows and tapRow take a fragment
 * and a list id, and the shared names helper reads the restaurant names straight from that list's
 * adapter.
 */
package com.galdavo

import android.widget.EditText
import com.zalnevan.RestaurantInfoFragment
import com.models.RestaurantClickEvent
import com.models.SearchModel
import com.zalnevan.OffersFragment
import com.zalnevan.SearchBarFragment
import com.zalnevan.SearchFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J12-J16: the lists a user browses from home. */
@RunWith(RobolectricTestRunner::class)
class BrowsingTest {

    /**
     * Reads the adapter's "restList" items rather than the drawn rows, so all names count, not
     * just those on screen. It needs the fragment's view and an adapter on the list, and throws if
     * either is missing.
     */
    private fun names(fragment: androidx.fragment.app.Fragment, id: Int) =
        AppDriver.items<SearchModel.Restaurant>(fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(id).adapter!!, "restList").map { it.name }

    @Test
    fun j12ViewAllNearbyListsThePartnersByDistance() {
        val home = AppDriver.home("9800001201")
        AppDriver.click(home, R.id.btnViewNearby)
        val all = AppDriver.fragment(home, RestaurantFragment::class.java)
        assertEquals(3, AppDriver.rows(all, R.id.rcvSearchGrid, 3))
        // The expected order is the distance order, so any change to the sort shows up here even
        // when the count stays at three.
        assertEquals(listOf("Punjab Grill House", "Gujarati Thali Ghar", "Dragon Wok"), names(all, R.id.rcvSearchGrid))

        // Left after its request but before its reply is shown, the list goes without a fault.
        home.onBackPressed()
        AppDriver.click(home, R.id.btnViewNearby)
        // executePendingTransactions runs the back navigation at once, so the fragment is gone
        // before its reply comes in.
        AppDriver.leaveBeforeTheReply { home.onBackPressed(); home.supportFragmentManager.executePendingTransactions() }
    }

    @Test
    fun j13ACuisineFromAllCuisinesFiltersTheSearch() {
        val home = AppDriver.home("9800001301")
        AppDriver.click(home, R.id.btnViewCuisines)
        val cuisines = AppDriver.fragment(home, CuisineFragment::class.java)
        assertEquals(5, AppDriver.rows(cuisines, R.id.rcvSearch, 5))
        // Row index 1 is the second cuisine, which narrows the search to the one restaurant
        // asserted below.
        AppDriver.tapRow(cuisines, R.id.rcvSearch, 1)
        val search = AppDriver.fragment(home, SearchFragment::class.java)
        assertEquals(1, AppDriver.rows(search, R.id.rcvSearchGrid, 1))
        assertEquals(listOf("Gujarati Thali Ghar"), names(search, R.id.rcvSearchGrid))
    }

    @Test
    fun j14FeaturedDishesListsEveryFeaturedDish() {
        val home = AppDriver.home("9800001401")
        AppDriver.click(home, R.id.btnViewFeaturedDish)
        val dishes = AppDriver.fragment(home, FeaturedDishFragment::class.java)
        assertEquals(5, AppDriver.rows(dishes, R.id.rcvSearch, 5))
    }

    @Test
    fun j15OffersListAndAnOfferOpensItsNearestRestaurant() {
        val home = AppDriver.home("9800001501")
        AppDriver.click(home, R.id.btnOffers)
        val offers = AppDriver.fragment(home, OffersFragment::class.java)
        assertEquals(3, AppDriver.rows(offers, R.id.rcvItems, 3))
        AppDriver.tapRow(offers, R.id.rcvItems, 1)
        val info = AppDriver.fragment(home, RestaurantInfoFragment::class.java)
        // The restaurant screen gets its id as a string argument, and the second offer's nearest
        // restaurant is "2".
        assertEquals("2", info.requireArguments().getString("restaurantId"))
    }

    @Test
    fun j16SearchNeedsThreeLettersAndFindsRestaurantsAndDishes() {
        val home = AppDriver.home("9800001601")
        // Posting the plain string "SearchBar" on the default EventBus is what opens the search
        // bar fragment.
        EventBus.getDefault().post("SearchBar")
        val bar = AppDriver.fragment(home, SearchBarFragment::class.java)
        val field = bar.requireView().findViewById<EditText>(R.id.edtSearch)
        field.setText("Th")
        // Waiting gives any delayed search for the two-letter text time to run, so the zero-row
        // check below means it never ran.
        Thread.sleep(1500)
        assertEquals(0, AppDriver.rows(bar, R.id.rcvSearchGrid, 0))
        field.setText("Thali")
        assertEquals(1, AppDriver.rows(bar, R.id.rcvSearchGrid, 1))
        assertEquals(listOf("Gujarati Thali Ghar"), names(bar, R.id.rcvSearchGrid))
        // rcvSearch holds the dish results, separate from the restaurant grid checked just above.
        assertEquals(1, AppDriver.rows(bar, R.id.rcvSearch, 1))
    }

    @Test
    fun j16ADishSearchListsEachDishOnce() {
        val home = AppDriver.home("9800001602")
        // The event carries the query "Dal" and the target "DishList", and that opens the dish
        // list for that query.
        EventBus.getDefault().post(RestaurantClickEvent("Dal", "DishList"))
        val dishes = AppDriver.fragment(home, DishesFragment::class.java)
        assertEquals(1, AppDriver.rows(dishes, R.id.rcvSearch, 1))
        // Shown whole, the page asks for the next one, which holds no more dishes.
        AppDriver.rowView(dishes.requireView().findViewById(R.id.rcvSearch), 0)
        // rows is given 2 while the assertion still expects 1, so any dish repeated by the next
        // page would make this fail.
        assertEquals(1, AppDriver.rows(dishes, R.id.rcvSearch, 2))
    }
}
