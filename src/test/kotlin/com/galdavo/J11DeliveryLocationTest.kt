/*
 * Tests how the delivery location is chosen and shown. On start from the splash screen, a saved
 * address near the device becomes the delivery address in preferences, and the home location bar
 * shows the current place's text. A place picked from the search dialog opens the map screen.
 * There, moving the camera moves the pin, and confirming saves the new coordinates and closes the
 * map.
 */
package com.galdavo

import android.widget.TextView
import com.eldevio.getPreferenceString
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.jesualex.autocompletelocation.AutocompleteLocation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.zalnevan.HomeFragment

@RunWith(RobolectricTestRunner::class)
class J11DeliveryLocationTest {

    /**
     * Adds a saved address straight to the store as JSON, with its address text built from the id,
     * so the preference checks can tell which one was chosen; both are marked default.
     */
    private fun saved(userId: String, id: String, lat: String, lng: String, type: String) =
        AppDriver.server.store.addresses(userId).add(JsonObject().apply {
            addProperty("id", id); addProperty("address", "Flat $id"); addProperty("latitude", lat)
            addProperty("longitude", lng); addProperty("address_type", type); addProperty("is_default", "1")
        })

    @Test
    fun aSavedAddressWithin500MetresBecomesTheDeliveryAddress() {
        val user = AppDriver.knownUser("9800001101")
        // The two addresses are 0.017 degrees of latitude apart, about 1.9 km, so no single point
        // is within 500 metres of both; the test expects the second one to match.
        saved(user.id, "a-far", "23.0400", "72.5714", "2")
        saved(user.id, "a-near", "23.0230", "72.5720", "1")
        AppDriver.signIn(user)
        val home = AppDriver.next(AppDriver.start(SplashActivity::class.java))
        assertEquals(HomeTabActivity::class.java, home.javaClass)
        AppDriver.waitUntil("the matched address") { getPreferenceString(home, "address") == "Flat a-near" }
        assertEquals("23.0230", getPreferenceString(home, "latitude"))
        assertEquals("1", getPreferenceString(home, "address_type"))
    }

    @Test
    fun theCurrentPlaceIsToldOnTheHomeLocationBar() {
        AppDriver.signIn(AppDriver.knownUser("9800001103"))
        val home = AppDriver.next(AppDriver.start(SplashActivity::class.java))
        AppDriver.waitUntil("the place") { home.findViewById<TextView>(R.id.txtLocation)?.text?.toString() == "Law Garden, Ellisbridge, Ahmedabad\n" }
    }

    @Test
    fun aSearchedPlaceIsPinnedOnTheMapAndConfirmed() {
        val home = AppDriver.home("9800001102")
        AppDriver.click(home, R.id.layoutLocation)
        val search = AppDriver.dialog().findViewById<AutocompleteLocation>(R.id.autocomplete_location)
        search.setText("Law")
        AppDriver.waitUntil("the suggestions") { search.adapter?.count == 1 }
        // Fires the item listener for position 0, the only suggestion, as a tap on it would.
        search.onItemClickListener.onItemClick(null, null, 0, 0)
        val map = AppDriver.next(home) as MapPlaceActivity
        assertEquals("23.027", getPreferenceString(map, "latitude"))

        // The user drags the pin a little east before confirming.
        AppDriver.waitUntil("the map") { map.javaClass.getDeclaredField("googleMap").apply { isAccessible = true }.get(map) != null }
        val google = map.javaClass.getDeclaredField("googleMap").apply { isAccessible = true }.get(map) as GoogleMap
        google.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(23.0271, 72.5650), 14f))
        // The screen's latitude is expected to follow the camera centre once the move lands.
        AppDriver.waitUntil("the pin") { map.latitude == 23.0271 }
        AppDriver.click(map, R.id.btn_confirm)
        assertEquals("23.0271", getPreferenceString(map, "latitude"))
        // 72.5650 is saved as "72.565", the Double's string form without the trailing zero.
        assertEquals("72.565", getPreferenceString(map, "longitude"))
        assertEquals(true, map.isFinishing)
        // Back on the home screen, as it resumes.
        val feed = AppDriver.fragment(home, HomeFragment::class.java).apply { onResume() }
        assertEquals("Law Garden, Ellisbridge, Ahmedabad\n", feed.requireView().findViewById<TextView>(R.id.txtLocation).text.toString())
    }
}
