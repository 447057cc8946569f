package com.models

/**
 * One sort order of the search filter: the id sent to the server and the name shown.
 */
data class SortByModel(val id: String, val name: String)
