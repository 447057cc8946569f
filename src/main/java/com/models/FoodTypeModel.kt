/*
 * Holds a status, response text and a list of selectable type entries.
 */
package com.models

import java.util.ArrayList

data class FoodTypeModel(
    var data: ArrayList<Data> = arrayListOf(),
    var response: String = "",
    var status: Boolean = false
) {
    /**
     * Entries start unselected; isSelected is a var so selection can change.
     */
    data class Data(
        var id: String = "",
        var image: String = "",
        var name: String = "",
        var isSelected: Boolean = false
    )
}
