/*
 * Forwards the given string and position to fragment.setFavApi with the type "non".
 */
package com.zalnevan

class NonPartnerFavToggle(val fragment: HomeFragment) : (String, Int) -> Unit {
    override fun invoke(it: String, position: Int) {
        fragment.setFavApi(it,position,"non")
    }
}
