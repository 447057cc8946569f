package com.galdavo

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.models.HomeModel
import com.zalnevan.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class J10HomeFeedTest {

    private fun names(recycler: RecyclerView) =
        AppDriver.items<HomeModel.FeautureRestaurant>(recycler.adapter!!, "restList").map { it.name }

    @Test
    fun homeShowsTheFeedAroundTheUserAndTheBanners() {
        AppDriver.signIn(AppDriver.knownUser("9800001001"))
        val home = AppDriver.start(HomeTabActivity::class.java)
        AppDriver.waitUntil("the feed") { (home.findViewById<RecyclerView>(R.id.rcvNearbyRests)?.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("Punjab Grill House", "Gujarati Thali Ghar", "Dragon Wok"), names(home.findViewById(R.id.rcvNearbyRests)))
        assertEquals(listOf("Punjab Grill House", "Gujarati Thali Ghar"), names(home.findViewById(R.id.rcvFeaturedRest)))
        assertEquals(listOf("Gujarati Thali Ghar", "Punjab Grill House", "Dragon Wok"), names(home.findViewById(R.id.rcvTopRated)))
        assertEquals(listOf("Corner Pizza Co"), names(home.findViewById(R.id.rcv_non_partner)))
        assertEquals(5, home.findViewById<RecyclerView>(R.id.rcvCuisine).adapter!!.itemCount)
        AppDriver.waitUntil("the banners") { (home.findViewById<ViewPager>(R.id.vPager).adapter?.count ?: 0) == 2 }
        assertEquals(true, home.supportFragmentManager.fragments.any { it is HomeFragment })
    }
}
