/*
 * Holds one filter option whose selection flag defaults to selected.
 */
package com.models

class FilterModel(
    var filter_id: String,
    var filterName: String,
    var type: String,
    var isSelected: Boolean = true
)
