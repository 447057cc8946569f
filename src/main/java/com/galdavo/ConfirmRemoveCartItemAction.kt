/*
 * Confirm callback for the removal alert, removing the captured item through the activity.
 */
package com.galdavo

import com.models.CartModel

internal class ConfirmRemoveCartItemAction(
    private val activity: TrayActivity,
    private val item: CartModel.CartItem
) : () -> Unit {

    override fun invoke() {
        activity.removeCartItem(item)
    }
}
