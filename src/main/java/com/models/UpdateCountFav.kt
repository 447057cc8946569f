/*
 * Holds one count, which is mutable and has no default value.
 */
package com.models

data class UpdateCountFav(
    var count:Int
)
