package com.zalnevan

import com.meldeto.RestaurantCategoriesAdapter

/**
 * Factory for the categories adapter. Returns a fresh adapter per call.
 */
internal object RestaurantCategoriesAdapterProvider : () -> RestaurantCategoriesAdapter {
    /**
     * Each call builds a new adapter, so no two lists share one instance.
     */
    override fun invoke(): RestaurantCategoriesAdapter = RestaurantCategoriesAdapter()
}
