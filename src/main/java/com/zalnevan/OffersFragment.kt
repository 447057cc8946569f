/*
 * Shows a list of offers loaded from the server and, when one is tapped, asks the server for that
 * offer's restaurants and opens the first one by posting an event. onViewCreated wires the
 * RecyclerView to a RestOfferAdapter whose click callback calls getOfferRestaurant, then starts
 * the first load with getRestaurnatOffer. Both requests build a JSON body from the user id and
 * coordinates kept in preferences and run on the IO dispatcher. Each then switches to the main
 * thread to handle the ApiResult. The adapter must be assigned before any load starts, because the
 * success branch writes into it.
 */
package com.zalnevan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.RestOfferAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setDivider
import com.google.gson.JsonObject
import com.galdavo.R
import com.models.HomeModel
import com.models.RestaurantClickEvent
import com.models.SearchModel
import com.utils.ProgressDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class OffersFragment : Fragment() {
    /**
     * Assigned in onViewCreated before getRestaurnatOffer is called, so the lateinit field is set
     * by the time any success result reaches it.
     */
    lateinit var adapter: RestOfferAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_viewall_rest_offers, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Each time the fragment resumes the list jumps back to its first row; the safe calls
        // cover a resume with no view yet.
        view?.findViewById<RecyclerView>(R.id.rcvItems)?.scrollToPosition(0)
    }
    /**
     * Built on first access from the host activity, so that first access, the show in
     * getOfferRestaurant, needs the fragment to be attached.
     */
    val dialog: ProgressDialog by lazy { ProgressDialog(activity!!) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rcvItems).apply {
            layoutManager = LinearLayoutManager(view.context)
        }
        // The adapter hands back the tapped HomeModel.Offer, which becomes the offer_id of the
        // second request.
        adapter = RestOfferAdapter({
            getOfferRestaurant(it)
        })
        view.findViewById<RecyclerView>(R.id.rcvItems).adapter = adapter
        view.findViewById<RecyclerView>(R.id.rcvItems).setDivider()
        // Runs after the adapter is attached so the results have somewhere to go.
        getRestaurnatOffer()
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        view.findViewById<TextView>(R.id.txtToolbar).text = "Offers"
    }
    private fun getRestaurnatOffer() {
        CoroutineScope(Dispatchers.IO).launch {
            //network request
            val b = JsonObject()
            b.apply {
                // Each property takes the string stored in preferences under that key, read
                // through the host activity.
                addProperty("user_id",activity?.getPreferenceString("userId"))
                addProperty("user_latitude", activity?.getPreferenceString("latitude"))
                addProperty("user_longitude", activity?.getPreferenceString("longitude"))
            }
            val request = RetrofitFactory.service.ViewAllOffer(b,RetrofitFactory.credentials)
            val requestResult = safeApiCall(request)

            // The results touch the adapter, so they are handled on the main thread.
            withContext(Dispatchers.Main) {

                //update ui
                when (requestResult) {
                    is ApiResult.ApiError -> {

                    }
                    is ApiResult.Error -> requestResult.exception.printStackTrace()

                    is ApiResult.Success -> {
                        val result = requestResult.data
                        if (result != null) {
                            result.data?.let {
                                adapter.addAll(it)
                            }
                        }


                    }

                }
            }}
    }

    fun getOfferRestaurant(offer: HomeModel.Offer) {
        // Shown before the request starts; the main-thread block dismisses it first, whatever the
        // outcome.
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            //network request
            val b = JsonObject()
            b.apply {
                addProperty("user_id",activity?.getPreferenceString("userId"))
                // Always asks for the first page of restaurants for this offer.
                addProperty("offset","0")
                addProperty("offer_id",offer.id)
                addProperty("user_latitude", activity?.getPreferenceString("latitude"))
                addProperty("user_longitude", activity?.getPreferenceString("longitude"))
            }

            val request = RetrofitFactory.service.getOfferRes(b, RetrofitFactory.credentials)
            val requestResult = safeApiCall(request)

            withContext(Dispatchers.Main) {
                dialog.dismiss()
                //update ui
                when (requestResult) {
                    is ApiResult.ApiError -> {

                    }
                    is ApiResult.Error -> requestResult.exception.printStackTrace()

                    is ApiResult.Success -> {
                        val result = requestResult.data
                        SearchModel.Data().restaurant
                        if (result != null) {
                            // The event is posted only when the list has at least one entry, and
                            // it carries just the first restaurant's id, the "RestaurantInfo" tag,
                            // an empty Offer and "1".
                            if (result?.data?.isEmpty() == false) {
                                EventBus.getDefault().post(
                                    RestaurantClickEvent(
                                        result?.data!![0].id,
                                        "RestaurantInfo",
                                        HomeModel.Offer(),
                                        "1"
                                    )
                                )
                            }
                        }


                    }

                }
            }
        }
    }
}
