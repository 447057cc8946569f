/*
 * Forwards the given string and position to fragment.setFavApi with the type "near".
 */
package com.zalnevan

class NearByFavToggle(val fragment: HomeFragment) : (String, Int) -> Unit {
    override fun invoke(it: String, position: Int) {
       fragment.setFavApi(it,position,"near")
    }
}
