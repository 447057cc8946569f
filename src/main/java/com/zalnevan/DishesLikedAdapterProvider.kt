/*
 * Supplies a new DishesLikedAdapter each time it is invoked as a factory.
 */
package com.zalnevan

import com.meldeto.DishesLikedAdapter

internal object DishesLikedAdapterProvider : () -> DishesLikedAdapter {
    override fun invoke(): DishesLikedAdapter = DishesLikedAdapter()
}
