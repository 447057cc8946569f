/*
 * Shows featured dishes in a three-column grid, fetched once when the view is created.
 * getFeaturedDishList shows a progress dialog and builds a request from the stored user id,
 * latitude and longitude. It calls the featured-dishes service on the IO dispatcher, then switches
 * to the main thread to dismiss the dialog and branch on the ApiResult. On success, the first
 * category's dishes are copied into HomeModel.CatData items and handed to the adapter. An API
 * error shows an alert, and any other error is only printed.
 */
package com.galdavo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldeto.DishesLikedAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.lifecycleActivity
import com.google.gson.JsonObject
import com.models.FeaturedDishModel
import com.models.HomeModel
import com.models.SearchModel
import com.utils.AlertUtil
import com.utils.ProgressDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


class FeaturedDishFragment : Fragment(){

    /**
     * Replaced by the offset of each successful response and stays 0 until one arrives.
     */
    var offset = 0
    /**
     * Lazy, so the instance attached to the RecyclerView in onViewCreated is the same one that
     * later receives the fetched rows.
     */
    private val resAdapter by lazy { DishesLikedAdapter() }
    var text = ""
    var list = SearchModel.Data().dish
    var isLoading: Boolean = false
    /**
     * Built on first use, which requires a non-null lifecycleActivity; the fetch shows it before
     * launching and dismisses it on the main thread for every result kind.
     */
    val dialog by lazy { ProgressDialog(lifecycleActivity!!) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_dishes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            lifecycleActivity?.onBackPressed()
        }

        // Three columns that scroll vertically.
        val layoutManager = GridLayoutManager(lifecycleActivity,3, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rcvSearch).layoutManager = layoutManager

        requireView().findViewById<RecyclerView>(R.id.rcvSearch).adapter = resAdapter
        requireView().findViewById<TextView>(R.id.txt_type).text = "Featured Dishes"

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            lifecycleActivity?.onBackPressed()
        }
        // Called after the adapter is attached, so the results have a list to land in.
        getFeaturedDishList()
    }

    fun getFeaturedDishList() {
        dialog.show()
        // Network work runs on the IO dispatcher; every touch of views or the dialog waits for the
        // withContext(Main) block below.
        CoroutineScope(Dispatchers.IO).launch {
            val body = JsonObject().apply {
                // Values come from the host activity's preferences; if the activity is null, each
                // property is added with a null value.
                addProperty("user_id", lifecycleActivity?.getPreferenceString("userId"))
                addProperty("user_latitude",lifecycleActivity?.getPreferenceString("latitude"))
                addProperty("user_longitude",lifecycleActivity?.getPreferenceString("longitude"))
            }
            val service = RetrofitFactory.service
            val storeResponse = service.getAllFeaturedDishes(body,
                    RetrofitFactory.credentials
            )
            val result: ApiResult<FeaturedDishModel> = safeApiCall(storeResponse)
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        // Only the first data entry's cat_data is read; a null or empty data list
                        // gives null here, and no rows are added.
                        val featureDishes = result.data?.data?.firstOrNull()?.cat_data

                        // Unlike the safe calls above, this asserts that result.data is non-null.
                        this@FeaturedDishFragment.offset = result.data!!.offset

                        // A fresh local list that shadows the field of the same name; for example,
                        // two returned dishes become two CatData items carrying only id, name,
                        // image and restaurant id.
                        val list = HomeModel.FeautureDish().cat_data
                        featureDishes?.forEach {
                            val item = HomeModel.CatData()
                            item.item_id = it.item_id
                            item.item_name = it.item_name
                            item.image = it.image
                            item.restaurant_id = it.restaurant_id
                            list.add(item)
                        }
                        resAdapter.addAll(list)
                    }
                    is ApiResult.ApiError -> {
                        // The alert needs an activity context, so nothing is shown once the
                        // fragment has no activity.
                        lifecycleActivity?.let { activityContext ->
                            AlertUtil.showAlert(activityContext, result.error.message)
                        }
                    }
                    is ApiResult.Error -> {
                        // Other failures are only logged; the user just sees the dialog close.
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }
}
