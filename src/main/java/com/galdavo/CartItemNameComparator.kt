package com.galdavo

import com.models.CartModel

/** Compares cart items by item name (ascending). */
class CartItemNameComparator : Comparator<CartModel.CartItem> {
    /**
     * Null names sort first, as compareValues ranks null below any value.
     */
    override fun compare(o1: CartModel.CartItem, o2: CartModel.CartItem): Int {
        return compareValues(o1.itemName, o2.itemName)
    }
}
