/*
 * Keeps a favorites list of FoodTypeModel.Data as one Gson JSON array under a single key of a
 * private SharedPreferences file. Every change reads the whole list through getFavorites, edits it
 * in memory and rewrites it through saveFavorites, so the stored string is the only shared state.
 * Until the first save the list is null; addFavorite starts a new one in that case, while
 * removeData expects one to exist. hasData and removeData match by id, and removeFavorite matches
 * by the entry type's equality.
 */
package com.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.models.FoodTypeModel
import java.util.ArrayList

class DiatryTypPreference {


    // This four methods are used for maintaining favorites.
    fun saveFavorites(context: Context, favorites: List<FoodTypeModel.Data?>?) {
        val settings: SharedPreferences = context.getSharedPreferences(
            PREFS_NAME,
            Context.MODE_PRIVATE
        )
        val editor: SharedPreferences.Editor = settings.edit()
        val gson = Gson()
        // Serialises the whole list and replaces the earlier value; commit writes synchronously.
        val jsonFavorites: String = gson.toJson(favorites)
        editor.putString(FAVORITES, jsonFavorites)
        editor.commit()
    }

    fun addFavorite(context: Context, product: FoodTypeModel.Data?) {
        var favorites: ArrayList<FoodTypeModel.Data?>? =
            getFavorites(
                context
            )
        if (favorites == null) favorites =
            ArrayList<FoodTypeModel.Data?>()
        // There is no duplicate check, so adding an entry that is already present stores it twice.
        favorites.add(product)
        saveFavorites(
            context,
            favorites
        )
    }

    fun removeFavorite(context: Context, product: FoodTypeModel.Data?) {
        val favorites: ArrayList<FoodTypeModel.Data?>? =
            getFavorites(
                context
            )
        if (favorites != null) {
            // Drops only the first element equal to product under Data's equals; the list is saved
            // even if nothing matched.
            favorites.remove(product)
            saveFavorites(
                context,
                favorites
            )
        }
    }

    fun getFavorites(context: Context): ArrayList<FoodTypeModel.Data?>? {
        val settings: SharedPreferences = context.getSharedPreferences(
            PREFS_NAME,
            Context.MODE_PRIVATE
        )
        var favorites: ArrayList<FoodTypeModel.Data?>? = null
        // A missing key leaves the result null rather than an empty list.
        if (settings.contains(FAVORITES)) {
            val jsonFavorites: String? = settings.getString(FAVORITES, null)
            val gson = Gson()
            val favoriteItems: Array<FoodTypeModel.Data> =
                gson.fromJson<Array<FoodTypeModel.Data>>(
                    jsonFavorites,
                    Array<FoodTypeModel.Data>::class.java
                )
            val favoriteItemsList: List<FoodTypeModel.Data?> =
                listOf<FoodTypeModel.Data?>(
                    *favoriteItems
                )
            favorites = ArrayList<FoodTypeModel.Data?>(favoriteItemsList)


        }

        return favorites
    }

    fun clearSharedPreference(context: Context) {
        val preferences: SharedPreferences = context.getSharedPreferences(PREFS_NAME, 0)
        val editor: SharedPreferences.Editor = preferences.edit()
        editor.clear()
        editor.commit()

    }

    fun hasData(context: Context, model: FoodTypeModel.Data): Boolean {
        val data: ArrayList<FoodTypeModel.Data?>? =
            getFavorites(
                context
            )
        var isHas: Boolean = false
        if (data != null) {
            data.forEach {
                it?.let {
                    // Null entries are skipped, and the scan continues past a match.
                    if (model.id == it.id) {
                        isHas = true


                    }
                }

            }
        }
        return isHas
    }

    fun removeData(context: Context, model: FoodTypeModel.Data) {
        // The !! throws when nothing has been saved yet.
        val data: ArrayList<FoodTypeModel.Data?> =
            getFavorites(
                context
            )!!
        val iterator: MutableIterator<FoodTypeModel.Data?> =
            data.iterator()
        while (iterator.hasNext()) {
            val list: FoodTypeModel.Data? = iterator.next()
            // Case-sensitive id match; every entry with that id is removed, not only the first.
            if (list?.id.equals(model.id, ignoreCase = false)) {
                iterator.remove()
            }
        }

        // Wipes every key in this preferences file before the filtered list is written back.
        clearSharedPreference(context)
        saveFavorites(
            context,
            data
        )

    }


    companion object {
        const val PREFS_NAME: String = "diatry"

        const val FAVORITES: String = "diatry_Favorite"
    }


}
