/*
 * Shows one restaurant's photos in a two-column grid that is fetched from the network by
 * restaurant id. The restaurant id goes from newInstance through the arguments into param1, and
 * onViewCreated sets up the grid and then starts the request. A progress dialog is shown before
 * the IO coroutine starts. On the main thread it is dismissed before the result is handled, so it
 * closes on success, on an API error and on an exception.
 */
package com.zalnevan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.meldeto.RestPhotoAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.safeApiCall
import com.eldevio.lifecycleActivity
import com.google.gson.JsonObject
import com.galdavo.R
import com.utils.ProgressDialog
import kotlinx.android.synthetic.main.fragment_with_recycler.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RestPhotosFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * This field is reassigned in onViewCreated with an adapter built from the host activity, and
     * the result handler uses that later value.
     */
    var adapter: RestPhotoAdapter? = lifecycleActivity?.let { RestPhotoAdapter(it) }
/**
 * Built lazily on first use in getResturantPhoto, and that same instance is dismissed when the
 * result arrives.
 */
val dialog by lazy { lifecycleActivity?.let { ProgressDialog(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_with_recycler, container, false)
    }


    override fun onResume() {
        super.onResume()

        view?.let {
            it.rcvItems?.run {

                scrollToPosition(0)
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The span count of 2 lays the photos out two per row.
        view.rcvItems.layoutManager = GridLayoutManager(view.context, 2)
        adapter = lifecycleActivity?.let { RestPhotoAdapter(it) }!!
        view.rcvItems.adapter = adapter

        getResturantPhoto()
    }

    private fun getResturantPhoto() {
        // The dialog is shown before launching, so it covers the whole request.
        dialog?.show()
        CoroutineScope(Dispatchers.IO).launch {
            val obj = JsonObject().apply {
                addProperty("restaurant_id", param1)
            }
            val result =
                safeApiCall(
                    RetrofitFactory.getService().restaurantPhoto(
                        obj,
                        RetrofitFactory.credentials
                    )
                )
            withContext(Dispatchers.Main) {
                // It is dismissed before the when, so every result branch closes it.
                dialog?.dismiss()
                when (result) {
                    is ApiResult.Success -> result.data?.data?.let {
                        adapter?.addAll(it)
                    }

                    is ApiResult.ApiError -> {

                    }

                    is ApiResult.Error -> result.exception.printStackTrace()
                }
            }
        }
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"


        /**
         * For example, newInstance("7") stores "7" under "param1", and onCreate later copies it
         * into param1 for the request.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            RestPhotosFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
