/*
 * A shared singleton callback that accepts a cart item and ignores it.
 */
package com.galdavo

import com.models.CartModel

object ItemsAdapterListener : (CartModel.CartItem) -> Unit {

    // Intentionally does nothing.
    override fun invoke(it: CartModel.CartItem) {

    }
}
