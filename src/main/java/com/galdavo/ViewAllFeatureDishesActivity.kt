/*
 * Shows the featured dishes passed in by the caller as a three-column vertical grid. onCreate
 * reads the list extra into featured and copies each item's image, name, restaurant id and item id
 * into a HomeModel.CatData for DishesLikedAdapter. It then hands the copied list to the adapter.
 */
package com.galdavo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.DishesLikedAdapter
import com.models.HomeModel
import com.models.RestaurantMenuModel
import kotlinx.android.synthetic.main.activity_dishes.*

class ViewAllFeatureDishesActivity : AppCompatActivity() {

    private val resAdapter: DishesLikedAdapter by lazy {

        DishesLikedAdapter()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dishes)


        // The caller must put an ArrayList of RestaurantMenuModel.CatData under the key list; this
        // replaces the empty default list.
        featured = intent.getSerializableExtra("list") as ArrayList<RestaurantMenuModel.CatData>

        val gridLayoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)

        rcvSearch.layoutManager = gridLayoutManager
        rcvSearch.adapter = resAdapter


        for (i in featured) {

            val model = HomeModel.CatData()
            model.image = i.image
            model.item_name = i.itemName
            model.restaurant_id = i.restaurantId
            model.item_id = i.itemId

            restList.add(model)
        }
        resAdapter.addAll(restList, false)

        toolbar.setNavigationOnClickListener {
            finish()
        }


    }


    // Both lists are initialised at construction, before onCreate runs, even though they are
    // declared below it.
    var featured = ArrayList<RestaurantMenuModel.CatData>()
    var restList = ArrayList<HomeModel.CatData>()


}
