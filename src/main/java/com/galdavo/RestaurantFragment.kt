/*
 * Shows a paged list of restaurants from a remote service, picking one of six listing requests
 * from the search text, the list label and the offer passed in through newInstance. onViewCreated
 * binds the adapter and fires the first page, and the scroll listener asks for each later page
 * when the end of the list is reached. Every fetch builds a JSON body on the IO dispatcher and
 * sends it with the shared credentials. It then returns to the main thread to add rows to list and
 * resAdapter, store the reply's offset, clear isLoading and hide the progress bar. The offset from
 * one reply is the offset sent by the next request, and a stored offset of zero stops further
 * paging.
 */
package com.galdavo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldeto.RestaurantGridSearchAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setDivider
import com.google.gson.JsonObject
import com.models.HomeModel
import com.models.SearchModel

import java.io.Serializable
import java.util.ArrayList

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


/**
 * Paging state lives in fields of the fragment instance, while the coroutines that update it
 * belong to the view's lifecycle scope.
 */
class RestaurantFragment : Fragment() {
    /**
     * Search term read from ARG_PARAM1. A non-empty value sends every load through
     * getSearchedText, and viewAllType is then ignored.
     */
    private var text: String = ""
    /**
     * Label read from ARG_PARAM2 and matched exactly against five fixed strings. Any other value,
     * including the empty default, starts no request. For the four plain list kinds it also
     * becomes the toolbar title.
     */
    private var viewAllType: String = ""
    /**
     * Offer read from ARG_PARAM3. Its name becomes the toolbar title and its id the offer_id for
     * the "OfferRes" list. A fresh HomeModel.Offer is used when the fragment has no arguments.
     */
    private var offerName: HomeModel.Offer = HomeModel.Offer()

    /**
     * Built on first access, which happens in onViewCreated. The callback passes a restaurant id
     * and an adapter position to setFavApi.
     */
    internal val resAdapter: RestaurantGridSearchAdapter by lazy {
        RestaurantGridSearchAdapter({ str, position -> setFavApi(str, position) })
    }
    /**
     * Keeps the scroll listener from starting a second page while one is in flight. Each fetch
     * sets it before launching and clears it when its reply reaches the main thread.
     */
    var isLoading = false
    /**
     * Collects every restaurant received on every page, in arrival order. It grows alongside the
     * adapter but is never handed to it.
     */
    var list: ArrayList<SearchModel.Restaurant> = SearchModel.Data().restaurant
    var viewAllList: ArrayList<SearchModel.Restaurant> = SearchModel.Data().restaurant
    /**
     * Paging cursor. It starts at 0 for the first request and is replaced by the offset in each
     * successful reply. The scroll listener requests more only while it is non-zero. For example,
     * a first reply carrying offset 10 makes the next request send 10, and a reply carrying 0 ends
     * paging.
     */
    var offset: Int = 0

    /**
     * Reads the three arguments before any view exists, so the fetches started in onViewCreated
     * already see them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! requires both strings to be in the bundle. newInstance always puts them, with
            // "" as the default for the second one.
            text = it.getString(ARG_PARAM1)!!
            viewAllType = it.getString(ARG_PARAM2)!!
            // The cast throws if the stored value is missing or is not a HomeModel.Offer.
            // newInstance always stores one.
            offerName = it.getSerializable(ARG_PARAM3) as HomeModel.Offer
        }
    }

    /**
     * Inflates without attaching to the container; the fragment manager adds the returned view
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_restaurant, container, false)
    }
    /**
     * The scroll listener and the adapter are attached before the first fetch, so the first reply
     * lands in an adapter already bound to the list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)


        // Goes back through the host activity. If the fragment is detached, activity is null and
        // the tap does nothing.
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }


        // The listener reads isLoading, offset, text and viewAllType at the moment the scroll
        // state changes, so it always uses their current values.
        requireView().findViewById<RecyclerView>(R.id.rcvSearchGrid)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Runs only when the scroll state changes (dragging, settling, idle), not on every
                // scrolled pixel. So the end-of-list check happens as a scroll starts or comes to
                // rest.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Throws if the list has no layout manager, or has one that is not a
                    // LinearLayoutManager or a subclass of it.
                    val layoutManager = (recyclerView.layoutManager as LinearLayoutManager?)!!
                    val visibleItemCount: Int = layoutManager.childCount
                    val totalItemCount: Int = layoutManager.itemCount
                    // Returns -1 when no item is fully visible, which lowers the sum below and
                    // holds back the load.
                    val pastVisibleItems: Int = layoutManager.findFirstCompletelyVisibleItemPosition()
                    // Fires when the visible count plus the first fully visible index reaches the
                    // total. With 6 visible rows, the first full row at 14 and 20 items, 6 + 14 =
                    // 20 >= 20. The next page is then requested if no load is running and offset
                    // is non-zero. At offset 0 nothing fires, so the first page always comes from
                    // onViewCreated.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount && !isLoading && offset!=0) {
                        // Same dispatch as in onViewCreated, so every later page goes to the same
                        // request as the first one.
                        if(text.equals("")) {
                            if(viewAllType.equals("Nearby Restaurants")) {
                                getNearByRes()
                            } else if(viewAllType.equals("TopRated Restaurants")) {
                                getTopRated()
                            }  else if(viewAllType.equals("Featured Restaurants")) {
                                getFeatured()
                            }else if(viewAllType.equals("Non Partner Restaurants")) {
                                getNonPartner()
                            } else if(viewAllType.equals("OfferRes")) {
                                // For offer lists the offer name is written to the toolbar again
                                // on each later page.
                                requireView().findViewById<TextView>(R.id.txtToolbar).text=offerName.name
                                getOfferRestaurant()
                            }
                        } else {
                            getSearchedText(text)
                        }
                        // Each fetch has already set isLoading when it launched. The spinner shown
                        // next stays visible until that reply's handler hides it.
                        isLoading = true
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility = View.VISIBLE


                    }
                }
            })

        // The adapter is bound before any fetch, so every addmore call made by a reply goes to an
        // adapter already attached to the list.
        requireView().findViewById<RecyclerView>(R.id.rcvSearchGrid).adapter = resAdapter
        // Matches are exact and case-sensitive. With empty search text and an unrecognised label
        // nothing is fetched, and the toolbar keeps the title set by the layout.
        if(text.equals("")) {
            if(viewAllType.equals("Nearby Restaurants")) {
                getNearByRes()
                requireView().findViewById<TextView>(R.id.txtToolbar).text=viewAllType
            } else if(viewAllType.equals("TopRated Restaurants")) {
                getTopRated()
                requireView().findViewById<TextView>(R.id.txtToolbar).text=viewAllType
            } else if(viewAllType.equals("Featured Restaurants")) {
                getFeatured()
                requireView().findViewById<TextView>(R.id.txtToolbar).text=viewAllType
            } else if(viewAllType.equals("Non Partner Restaurants")) {
                getNonPartner()
                requireView().findViewById<TextView>(R.id.txtToolbar).text=viewAllType
            } else if(viewAllType.equals("OfferRes")) {
                // Offer lists take their toolbar title from the offer's name rather than from
                // viewAllType.
                requireView().findViewById<TextView>(R.id.txtToolbar).text=offerName.name
                getOfferRestaurant()
            }
        } else {
            // The search branch adds a divider to the list and leaves the toolbar title untouched.
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.rcvSearchGrid)

            recyclerView.setDivider()
            getSearchedText(text)
        }
    }

    /**
     * Posts the user id, the search text and the current offset to searchRes. Unlike the listing
     * fetches, it appends the returned restaurants as received, without copying them field by
     * field.
     */
    fun getSearchedText(s: String) {
        // Set before the coroutine starts, so a scroll-end that arrives during the request cannot
        // start a second one.
        isLoading = true
        // Each call runs on the IO dispatcher in the view's scope, so it is cancelled when the view
        // goes away.
        val coroutineScope = viewLifecycleOwner.lifecycleScope
        coroutineScope.launch(Dispatchers.IO) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id", activity?.getPreferenceString("userId"))
            jsonObject.addProperty("search_text", s)
            // Sent as it stands at launch time. The reply's offset replaces it once the result
            // arrives.
            jsonObject.addProperty("offset", offset)
            val getData =
                RetrofitFactory.service.searchRes(jsonObject, RetrofitFactory.credentials)
            // safeApiCall turns the call into one of the three ApiResult cases handled below.
            val myData = getData.safeApiCall()
            // Results are handled on the main thread because they touch views and the adapter.
            withContext(Dispatchers.Main) {
                // Every reply ends the load, so a failed or empty page can be asked for again.
                isLoading = false
                when (myData) {
                    is ApiResult.Success -> {
                        // Null-safe through both levels of the body, so a missing body or a
                        // missing list adds nothing here.
                        val res = myData.data?.data?.restaurant
                        if (res != null) list.addAll(res)
                        // Unlike the line above, this asserts that the body is present, so a
                        // Success carrying no body throws at this point.
                        offset = myData.data!!.offset
                        // An empty page leaves the adapter alone but still updates offset. So a
                        // reply with no rows and offset 0 ends paging without changing the list.
                        if (res != null && !res.isEmpty()) {
                            resAdapter.addmore(res)
                        }
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                    }
                    is ApiResult.ApiError -> {
                        // API errors and exceptions only hide the spinner. offset keeps its old
                        // value, so the next scroll-end asks for the same page again.
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                    }
                    is ApiResult.Error -> {
                        // The exception is only printed. Nothing is shown to the user, and no rows
                        // are added.
                        myData.exception.printStackTrace()
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                    }
                }
            }
        }
    }

    /**
     * Posts the user id, the stored latitude and longitude and the offset to nonPartnerRes. It
     * copies each returned item into a new SearchModel.Restaurant, puts the copy in both list and
     * tempList, and hands only tempList, this page's rows, to the adapter.
     */
    fun getNonPartner() {
        isLoading = true
        val coroutineScope = viewLifecycleOwner.lifecycleScope
        coroutineScope.launch(Dispatchers.IO) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id", activity?.getPreferenceString("userId"))
            // The coordinates are read from preferences on every call, so a location saved between
            // pages changes what later pages send.
            jsonObject.addProperty("user_latitude", activity?.getPreferenceString("latitude"))
            jsonObject.addProperty("user_longitude", activity?.getPreferenceString("longitude"))
            jsonObject.addProperty("offset", offset)
            val getData =
                RetrofitFactory.service.nonPartnerRes(jsonObject, RetrofitFactory.credentials)
            val myData = getData.safeApiCall()
            withContext(Dispatchers.Main) {
                // Every reply ends the load, so a failed or empty page can be asked for again.
                isLoading = false
                when (myData) {
                    is ApiResult.Success -> {
                        // Here the reply's data field is itself the item list, not an object with
                        // a nested restaurant list as in the search reply.
                        val res = myData.data?.data
                        // A fresh list for each reply, so the adapter receives only the rows from
                        // this page.
                        val tempList = SearchModel.Data().restaurant
                        // In this fetch the spinner is hidden before the rows are copied. The
                        // other listing fetches hide it after appending.
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                        // A null reply list skips the loop, which leaves tempList empty so nothing
                        // is appended.
                        res?.forEach { resModel ->
                            val restaurant = SearchModel.Restaurant()
                            restaurant.is_favorite = resModel.is_favorite
                            restaurant.about_restaurant = resModel.about_restaurant
                            restaurant.address = resModel.address
                            restaurant.avg_est_delivery_time = resModel.avg_est_delivery_time
                            restaurant.away_from_me = resModel.away_from_me
                            restaurant.banner_image = resModel.banner_image
                            restaurant.city = resModel.city
                            restaurant.availability_status = resModel.availability_status
                            restaurant.contact_number = resModel.contact_number
                            restaurant.cost_for_two = resModel.cost_for_two
                            restaurant.email = resModel.email
                            restaurant.opening_hours = resModel.opening_hours
                            restaurant.id = resModel.id
                            // Any exception while copying the coordinates is caught and dropped.
                            // The restaurant keeps whatever latitude and longitude
                            // SearchModel.Restaurant starts with, and the remaining fields are
                            // still copied.
                            try {
                                restaurant.latitude = resModel.latitude
                                restaurant.longitude = resModel.longitude
                            } catch (e: Exception) {

                            }
                            restaurant.available_status = resModel.available_status
                            restaurant.logo_image = resModel.logo_image
                            restaurant.minimum_order_value = resModel.minimum_order_value
                            restaurant.rating_count = resModel.rating_count
                            restaurant.ratings = resModel.ratings
                            restaurant.state = resModel.state
                            restaurant.name = resModel.name
                            // The same object goes into both list and tempList, so a change made
                            // to it later shows through either list.
                            list.add(restaurant)
                            tempList.add(restaurant)
                        }


                        // Like the search fetch, this requires a non-null body; the null-safe read
                        // above only covers the loop.
                        offset = myData.data!!.offset
                        // tempList is never null. Only the empty check changes the outcome,
                        // deciding whether rows are appended.
                        if (tempList != null && !tempList.isEmpty()) {
                            resAdapter.addmore(tempList)
                        }


                    }
                    is ApiResult.ApiError -> {
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                    }
                    is ApiResult.Error -> {
                        myData.exception.printStackTrace()
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                    }
                }
            }
        }
    }

    /**
     * Same body and copy loop as getNonPartner, sent to topRatedRes. Here the spinner is hidden
     * only after the page has been appended.
     */
    fun getTopRated() {
        isLoading = true
        val coroutineScope = viewLifecycleOwner.lifecycleScope
        coroutineScope.launch(Dispatchers.IO) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id", activity?.getPreferenceString("userId"))
            jsonObject.addProperty("user_latitude", activity?.getPreferenceString("latitude"))
            jsonObject.addProperty("user_longitude", activity?.getPreferenceString("longitude"))
            jsonObject.addProperty("offset", offset)
            val getData =
                RetrofitFactory.service.topRatedRes(jsonObject, RetrofitFactory.credentials)
            val myData = getData.safeApiCall()
            withContext(Dispatchers.Main) {
                // Every reply ends the load, so a failed or empty page can be asked for again.
                isLoading = false
                when (myData) {
                    is ApiResult.Success -> {
                        val res = myData.data?.data
                        val tempList = SearchModel.Data().restaurant
                        res?.forEach { resModel ->
                            val restaurant = SearchModel.Restaurant()
                            restaurant.is_favorite = resModel.is_favorite
                            restaurant.about_restaurant = resModel.about_restaurant
                            restaurant.address = resModel.address
                            restaurant.avg_est_delivery_time = resModel.avg_est_delivery_time
                            restaurant.away_from_me = resModel.away_from_me
                            restaurant.banner_image = resModel.banner_image
                            restaurant.city = resModel.city
                            restaurant.contact_number = resModel.contact_number
                            restaurant.cost_for_two = resModel.cost_for_two
                            restaurant.email = resModel.email
                            restaurant.id = resModel.id
                            restaurant.opening_hours = resModel.opening_hours
                            try {
                                restaurant.latitude = resModel.latitude
                                restaurant.longitude = resModel.longitude
                            } catch (e: Exception) {

                            }
                            restaurant.available_status = resModel.available_status
                            restaurant.availability_status = resModel.availability_status
                            restaurant.logo_image = resModel.logo_image
                            restaurant.minimum_order_value = resModel.minimum_order_value
                            restaurant.rating_count = resModel.rating_count
                            restaurant.ratings = resModel.ratings
                            restaurant.state = resModel.state
                            restaurant.name = resModel.name
                            list.add(restaurant)
                            tempList.add(restaurant)
                        }

                        // The new offset is stored even when the page is empty. So a reply with no
                        // rows but a non-zero offset still allows another request on the next
                        // scroll-end.
                        offset = myData.data!!.offset
                        if (tempList != null && !tempList.isEmpty()) {
                            resAdapter.addmore(tempList)
                        }
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE

                    }
                    is ApiResult.ApiError -> {
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                    }
                    is ApiResult.Error -> {
                        myData.exception.printStackTrace()
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                    }
                }
            }
        }
    }

    /**
     * Same flow as getTopRated, sent to nearByRes. On an exception the spinner is hidden before
     * the stack trace is printed.
     */
    fun getNearByRes() {
        isLoading = true
        val coroutineScope = viewLifecycleOwner.lifecycleScope
        coroutineScope.launch(Dispatchers.IO) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id", activity?.getPreferenceString("userId"))
            jsonObject.addProperty("user_latitude", activity?.getPreferenceString("latitude"))
            jsonObject.addProperty("user_longitude", activity?.getPreferenceString("longitude"))
            jsonObject.addProperty("offset", offset)
            val getData =
                RetrofitFactory.service.nearByRes(jsonObject, RetrofitFactory.credentials)
            val myData = getData.safeApiCall()
            withContext(Dispatchers.Main) {
                // Every reply ends the load, so a failed or empty page can be asked for again.
                isLoading = false
                when (myData) {
                    is ApiResult.Success -> {
                        val res = myData.data?.data
                        val tempList = SearchModel.Data().restaurant
                        res?.forEach { resModel ->
                            val restaurant = SearchModel.Restaurant()
                            restaurant.is_favorite = resModel.is_favorite
                            restaurant.about_restaurant = resModel.about_restaurant
                            restaurant.address = resModel.address
                            restaurant.avg_est_delivery_time = resModel.avg_est_delivery_time
                            restaurant.away_from_me = resModel.away_from_me
                            restaurant.banner_image = resModel.banner_image
                            restaurant.city = resModel.city
                            restaurant.contact_number = resModel.contact_number
                            restaurant.cost_for_two = resModel.cost_for_two
                            restaurant.email = resModel.email
                            restaurant.opening_hours = resModel.opening_hours
                            restaurant.id = resModel.id
                            restaurant.available_status = resModel.available_status
                            restaurant.availability_status = resModel.availability_status
                            try {
                                restaurant.latitude = resModel.latitude
                                restaurant.longitude = resModel.longitude
                            } catch (e: Exception) {

                            }
                            restaurant.logo_image = resModel.logo_image
                            restaurant.minimum_order_value = resModel.minimum_order_value
                            restaurant.rating_count = resModel.rating_count
                            restaurant.ratings = resModel.ratings
                            restaurant.state = resModel.state
                            restaurant.name = resModel.name
                            list.add(restaurant)
                            tempList.add(restaurant)
                        }

                        offset = myData.data!!.offset
                        if (tempList != null && !tempList.isEmpty()) {
                            resAdapter.addmore(tempList)
                        }
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE

                    }
                    is ApiResult.ApiError -> {
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                    }
                    is ApiResult.Error -> {
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                        myData.exception.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Same flow as getTopRated, sent to getFeaturedRes. This copy sets no email field, so featured
     * rows keep the SearchModel.Restaurant default for it.
     */
    fun getFeatured() {
        isLoading = true
        val coroutineScope = viewLifecycleOwner.lifecycleScope
        coroutineScope.launch(Dispatchers.IO) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id", activity?.getPreferenceString("userId"))
            jsonObject.addProperty("offset", offset)
            jsonObject.addProperty("user_latitude", activity?.getPreferenceString("latitude"))
            jsonObject.addProperty("user_longitude", activity?.getPreferenceString("longitude"))
            val getData =
                RetrofitFactory.service.getFeaturedRes(jsonObject, RetrofitFactory.credentials)
            val myData = getData.safeApiCall()
            withContext(Dispatchers.Main) {
                // Every reply ends the load, so a failed or empty page can be asked for again.
                isLoading = false
                when (myData) {
                    is ApiResult.Success -> {
                        // Same shape as the other listing replies: the data field is the list of
                        // items for this page.
                        val res = myData.data?.data
                        val tempList = SearchModel.Data().restaurant
                        res?.forEach { resModel ->
                            val restaurant = SearchModel.Restaurant()
                            restaurant.is_favorite = resModel.is_favorite
                            restaurant.about_restaurant = resModel.about_restaurant
                            restaurant.address = resModel.address
                            restaurant.avg_est_delivery_time = resModel.avg_est_delivery_time
                            restaurant.away_from_me = resModel.away_from_me
                            restaurant.banner_image = resModel.banner_image
                            restaurant.city = resModel.city

                            restaurant.opening_hours = resModel.opening_hours
                            restaurant.contact_number = resModel.contact_number
                            restaurant.cost_for_two = resModel.cost_for_two
                            restaurant.available_status = resModel.available_status
                            restaurant.availability_status = resModel.availability_status
                            restaurant.id = resModel.id
                            try {
                                restaurant.latitude = resModel.latitude
                                restaurant.longitude = resModel.longitude
                            } catch (e: Exception) {

                            }

                            restaurant.logo_image = resModel.logo_image
                            restaurant.banner_image = resModel.banner_image
                            restaurant.minimum_order_value = resModel.minimum_order_value
                            restaurant.rating_count = resModel.rating_count
                            restaurant.ratings = resModel.ratings
                            restaurant.state = resModel.state
                            restaurant.name = resModel.name
                            list.add(restaurant)
                            tempList.add(restaurant)
                        }

                        offset = myData.data!!.offset
                        if (tempList != null && !tempList.isEmpty()) {
                            resAdapter.addmore(tempList)
                        }
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE

                    }
                    is ApiResult.ApiError -> {
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                    }
                    is ApiResult.Error -> {
                        myData.exception.printStackTrace()
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                    }
                }
            }
        }
    }

    /**
     * Same flow as getTopRated, sent to getOfferRes. The body also carries offer_id, taken from
     * the offer passed in when the fragment was created.
     */
    fun getOfferRestaurant() {
        isLoading = true
        val coroutineScope = viewLifecycleOwner.lifecycleScope
        coroutineScope.launch(Dispatchers.IO) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id", activity?.getPreferenceString("userId"))
            jsonObject.addProperty("offset", offset)
            // offerName is read only in onCreate, so every page of an offer list sends the same
            // id.
            jsonObject.addProperty("offer_id", offerName.id)
            jsonObject.addProperty("user_latitude", activity?.getPreferenceString("latitude"))
            jsonObject.addProperty("user_longitude", activity?.getPreferenceString("longitude"))
            val getData =
                RetrofitFactory.service.getOfferRes(jsonObject, RetrofitFactory.credentials)
            val myData = getData.safeApiCall()
            withContext(Dispatchers.Main) {
                // Every reply ends the load, so a failed or empty page can be asked for again.
                isLoading = false
                when (myData) {
                    is ApiResult.Success -> {
                        // Rows are copied into new SearchModel.Restaurant objects exactly as in
                        // the other listing fetches, so both list and the adapter receive one
                        // element type.
                        val res = myData.data?.data
                        val tempList = SearchModel.Data().restaurant
                        res?.forEach { resModel ->
                            val restaurant = SearchModel.Restaurant()
                            restaurant.is_favorite = resModel.is_favorite
                            restaurant.about_restaurant = resModel.about_restaurant
                            restaurant.address = resModel.address
                            restaurant.avg_est_delivery_time = resModel.avg_est_delivery_time
                            restaurant.away_from_me = resModel.away_from_me
                            restaurant.banner_image = resModel.banner_image
                            restaurant.city = resModel.city
                            restaurant.contact_number = resModel.contact_number
                            restaurant.cost_for_two = resModel.cost_for_two
                            restaurant.email = resModel.email
                            restaurant.id = resModel.id
                            try {
                                restaurant.latitude = resModel.latitude
                                restaurant.longitude = resModel.longitude
                            } catch (e: Exception) {

                            }
                            restaurant.opening_hours = resModel.opening_hours
                            restaurant.available_status = resModel.available_status
                            restaurant.availability_status = resModel.availability_status
                            restaurant.logo_image = resModel.logo_image
                            restaurant.banner_image = resModel.banner_image
                            restaurant.minimum_order_value = resModel.minimum_order_value
                            restaurant.rating_count = resModel.rating_count
                            restaurant.ratings = resModel.ratings
                            restaurant.state = resModel.state
                            restaurant.name = resModel.name
                            list.add(restaurant)
                            tempList.add(restaurant)
                        }

                        offset = myData.data!!.offset
                        if (tempList != null && !tempList.isEmpty()) {
                            resAdapter.addmore(tempList)
                        }
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE

                    }
                    is ApiResult.ApiError -> {
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                    }
                    is ApiResult.Error -> {
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                        myData.exception.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Posts the customer id and the restaurant id to addFav. It neither sets nor checks isLoading,
     * so a favourite tap can run alongside a page load. It also hides the shared spinner whatever
     * the outcome.
     */
    internal fun setFavApi(id: String, position: Int) {
        val coroutineScope = viewLifecycleOwner.lifecycleScope
        coroutineScope.launch(Dispatchers.IO) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("customer_id", activity?.getPreferenceString("userId"))
            // The id comes from the adapter callback, paired with the row position that is used on
            // success.
            jsonObject.addProperty("restaurant_id", id)

            val getData =
                RetrofitFactory.service.addFav(jsonObject, RetrofitFactory.credentials)
            val myData = getData.safeApiCall()

            withContext(Dispatchers.Main) {
                when (myData) {
                    is ApiResult.Success -> {
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                        // The position is the one captured when the row was tapped; it is not
                        // looked up again when the reply arrives.
                        resAdapter.upateFav(position)


                    }
                    is ApiResult.ApiError -> {
                        // A failed favourite request leaves the adapter unchanged and only hides
                        // the spinner.
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                    }
                    is ApiResult.Error -> {
                        requireView().findViewById<ProgressBar>(R.id.pBar).visibility =
                            View.GONE
                        myData.exception.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @param param3 Parameter 3.
         * @return A new instance of fragment RestaurantFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String = "", param3: HomeModel.Offer = HomeModel.Offer()) =
            RestaurantFragment().apply {
                // Arguments set here are what onCreate reads. They are kept in the fragment's
                // saved state, so they survive the system recreating the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                    // The cast throws ClassCastException unless HomeModel.Offer implements
                    // Serializable.
                    putSerializable(ARG_PARAM3, param3 as Serializable)
                }
            }
    }
}
