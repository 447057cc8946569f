/*
 * Holds a name, address and date as mutable strings without defaults.
 */
package com.models

data class OrderDetailAddressModel(var name:String,var adress:String,var date:String) {
}
