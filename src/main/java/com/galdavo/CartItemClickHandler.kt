/*
 * Routes a tap on a cart item: a quantity of zero asks the user to confirm removal in a two-button
 * alert, and any other quantity goes straight to the activity's cart update.
 */
package com.galdavo

import com.models.CartModel
import com.utils.AlertUtil

internal class CartItemClickHandler(
    private val activity: TrayActivity
) : (CartModel.CartItem) -> Unit {

    override fun invoke(item: CartModel.CartItem) {
        if (item.qty == 0) {
            AlertUtil.showDualButtonAlert(
                activity,
                activity.getString(R.string.remove_item_msg),
                ConfirmRemoveCartItemAction(activity, item)
            )
        } else {
            activity.updateCart(item)
        }
    }
}
