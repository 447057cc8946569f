/*
 * Shows one restaurant's offers in a vertical list that is fetched from the network by restaurant
 * id. newInstance stores the id in the arguments bundle, onCreate reads it into param1, and
 * onViewCreated sets up the adapter and then starts the request. The request runs on an IO
 * coroutine, then switches to the main thread to show either the list or the empty-state text.
 * Tapping an offer opens the detail screen with the offer id and the restaurant id.
 */
package com.zalnevan

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldeto.RestOfferAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.safeApiCall
import com.eldevio.setDivider
import com.eldevio.lifecycleActivity
import com.google.gson.JsonObject
import com.galdavo.OfferDetailActivity
import com.galdavo.R
import kotlinx.android.synthetic.main.fragment_rest_offers.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RestOffersFragment : Fragment() {
    /**
     * Restaurant id read from the arguments in onCreate, so it is set before onViewCreated builds
     * both the request body and the click handler.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned in onViewCreated before the request starts, so the result handler's addAll finds it
     * initialized.
     */
    lateinit var adapter: RestOfferAdapter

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
        return inflater.inflate(R.layout.fragment_rest_offers, container, false)
    }

    /**
     * Each time the fragment resumes, for example after coming back from the detail screen, the
     * list scrolls back to its first item.
     */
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
        view.rcvItems.layoutManager = LinearLayoutManager(view.context)
        // The lambda's argument is the tapped offer, and its id goes to the detail screen under
        // "id".
        adapter = RestOfferAdapter({
            startActivity(Intent(lifecycleActivity, OfferDetailActivity::class.java).apply {
                putExtra("id", it.id)
                putExtra("res_id", param1)
            })
        })
        view.rcvItems.adapter = adapter
        view.rcvItems.setDivider()
        // This call comes after the adapter is assigned because the coroutine's result branch
        // calls adapter.addAll.
        getRestaurnatOffer(view)
    }

    private fun getRestaurnatOffer(view: View) {
        // The network call runs on the IO dispatcher, off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val obj = JsonObject().apply {
                addProperty("restaurant_id", param1)
            }
            val result =
                safeApiCall(
                    RetrofitFactory.getService().restaurantOffer(
                        obj,
                        RetrofitFactory.credentials
                    )
                )
            // Visibility changes and adapter updates touch views, so they are switched back to the
            // main thread.
            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiResult.Success -> {
                        // A plain let is used here, not ?.let, so a null list still reaches the
                        // check below, which sends null and empty lists alike to the empty state.
                        result.data?.data.let {
                            if (!it.isNullOrEmpty()) {
                                view.rcvItems.visibility = View.VISIBLE
                                view.txt_no.visibility = View.GONE
                                adapter.addAll(it)

                            } else {
                                view.rcvItems.visibility = View.GONE
                                view.txt_no.visibility = View.VISIBLE
                            }
                        }
                    }
                    is ApiResult.ApiError -> {
                        // An API error shows the same empty-state text as an empty offer list.
                        view.rcvItems.visibility = View.GONE
                        view.txt_no.visibility = View.VISIBLE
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
         * For example, newInstance("12") stores "12" under "param1", and onCreate later reads it
         * back into param1.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            RestOffersFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
