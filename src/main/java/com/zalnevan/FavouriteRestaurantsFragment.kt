/*
 * Shows the user's favourite restaurants in a grid and sends favourite changes to a web service.
 * onViewCreated builds the adapter with a callback into setFavApi, then getRestaurantList loads
 * the list. Both network calls run on a background coroutine and switch to the main thread to
 * update the adapter, the views and an UpdateCountFav event on EventBus. The adapter must exist
 * before either call returns, because both results write to it. Both calls read the stored
 * "userId" preference as the user's id.
 */
package com.zalnevan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.meldeto.RestaurantGridAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.lifecycleActivity
import com.google.gson.JsonObject
import com.galdavo.R
import com.models.UpdateCountFav
import com.utils.AlertUtil
import com.utils.ProgressDialog

import kotlinx.android.synthetic.main.fragment_favourite_restaurants.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


import org.greenrobot.eventbus.EventBus

class FavouriteRestaurantsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    lateinit var adapter: RestaurantGridAdapter
    /**
     * Lazy, so the activity is looked up on the first show() rather than at construction; the !!
     * throws if no activity is attached at that moment.
     */
    val dialog: ProgressDialog by lazy { ProgressDialog(lifecycleActivity!!) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is created without newInstance, and then both
        // params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback gets a restaurant id and a list position; the root view is captured so
        // setFavApi can reload the list later.
        adapter = RestaurantGridAdapter { s, i -> setFavApi(view, s, i) }
        view.rcvFavourites.adapter = adapter
        getRestaurantList(view)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_favourite_restaurants, container, false)
    }

    fun getRestaurantList(view: View) {
        dialog.show()
        // Network work runs on the IO dispatcher, and views are touched only inside
        // withContext(Main) because Android views may only change on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val obj = JsonObject()
            // With no activity the lambda yields null, and Gson's addProperty then stores a JSON
            // null for user_id.
            obj.addProperty("user_id", lifecycleActivity?.let {
                it.getPreferenceString(
                    "userId"
                )
            })
            val def =
                RetrofitFactory.getService().getFavResturant(obj, RetrofitFactory.credentials)
            val result = def.safeApiCall()
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        val model = result.data
                        // A null body or null data list counts as empty, so the "no favourites"
                        // text is shown.
                        val list = model?.data ?: ArrayList()
                        if (list.isNotEmpty()) {
                            adapter.addAll(ArrayList(list.filterNotNull()))
                            // The posted count is read from the adapter after addAll, not from the
                            // response list, so it matches what the grid holds.
                            EventBus.getDefault().post(UpdateCountFav(adapter.itemCount))
                            view.txt_no.visibility = View.GONE
                            view.rcvFavourites.visibility = View.VISIBLE
                        } else {
                            view.rcvFavourites.visibility = View.GONE
                            view.txt_no.visibility = View.VISIBLE
                        }
                    }
                    is ApiResult.ApiError -> {
                        view.rcvFavourites.visibility = View.GONE
                        view.txt_no.visibility = View.VISIBLE
                    }
                    is ApiResult.Error -> {
                        // Error results only print the stack trace and leave the dialog dismissed
                        // and the views as they were.
                        result.exception.printStackTrace()
                    }
                }

            }
        }
    }

    /**
     * On success the adapter is updated at the given position and the new count is posted.
     */
    fun setFavApi(view: View, id: String, position: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            val obj = JsonObject()
            obj.addProperty("customer_id", lifecycleActivity!!.getPreferenceString("userId"))
            obj.addProperty("restaurant_id", id)
            val def =
                RetrofitFactory.getService().addFav(obj, RetrofitFactory.credentials)
            val result = def.safeApiCall()
            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiResult.Success -> {
                        adapter.upateFav(position)
                        EventBus.getDefault().post(UpdateCountFav(adapter.itemCount))
                        // Reload when the last favourite has been removed
                        if (adapter.itemCount == 0) {
                            getRestaurantList(view)
                        }
                    }
                    is ApiResult.ApiError -> {
                        // Server-side failures show the returned message in an alert, but only
                        // while an activity is attached.
                        lifecycleActivity?.let { AlertUtil.showAlert(it, result.error.message) }
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }

            }
        }
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FavouriteRestaurantsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
