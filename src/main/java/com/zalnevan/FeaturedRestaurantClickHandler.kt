package com.zalnevan

/**
 * Handles favourite taps on a featured restaurant card by forwarding `(id, pos)` from the adapter
 * to the fragment's `setFavApi` together with the `"featured"` key.
 */
internal class FeaturedRestaurantClickHandler(
    private val fragment: HomeFragment
) : (String, Int) -> Unit {
    override fun invoke(id: String, pos: Int) {
        // The adapter's id and position pass through unchanged, tagged with the fixed "featured"
        // key.
        fragment.setFavApi(id, pos, "featured")
    }
}
