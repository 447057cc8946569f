package com.utils

import android.content.Context
import com.google.gson.Gson
import com.models.CartModel

/**
 * Stores the cart's items as one JSON string under CART_ITEMS in the "Cart_APP" preferences file,
 * the same way FoodTypPreference stores food types.
 */
class SharedPreference {

    fun saveFavorites(context: Context, favorites: List<CartModel.CartItem>) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(CART_ITEMS, Gson().toJson(favorites)).commit()
    }

    fun addFavorite(context: Context, product: CartModel.CartItem) {
        val favorites = getFavorites(context) ?: ArrayList()
        favorites.add(product)
        saveFavorites(context, favorites)
    }

    /**
     * Gives null if nothing was saved since the last clear, else a fresh copy.
     */
    fun getFavorites(context: Context): ArrayList<CartModel.CartItem>? {
        val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(CART_ITEMS, null) ?: return null
        return ArrayList(Gson().fromJson(json, Array<CartModel.CartItem>::class.java).toList())
    }

    fun clearSharedPreference(context: Context) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().clear().commit()
    }

    companion object {
        const val PREFS_NAME: String = "Cart_APP"

        const val CART_ITEMS: String = "Cart_Items"
    }
}
