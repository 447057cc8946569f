/*
 * Forwards the given string and position to fragment.setFavApi with the type "top".
 */
package com.zalnevan

class TopRatedFavToggle(val fragment: HomeFragment) : (String, Int) -> Unit {
    override fun invoke(it: String, position: Int) {
        fragment.setFavApi(it,position,"top")
    }
}
