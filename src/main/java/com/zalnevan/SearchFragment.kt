/*
 * Shows a restaurant search screen with a row of filter chips built from saved preferences and a
 * grid of results loaded from the server one page at a time. onViewCreated reads the stored sort,
 * price, search text and favorite food and dietary types, turns them into chips, wires up the grid
 * and its scroll listener, and then calls getFilterList for the first page. getFilterList builds a
 * JSON request from the same preferences plus the current offset. On success it appends the
 * restaurants to both list and resAdapter and keeps the offset and total count that the server
 * sends back. The scroll listener and the chip taps share isLoading, offset, total_count and list
 * to decide when the next page is requested and when paging starts over.
 */
package com.zalnevan

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldeto.FilterChipsAdapter
import com.meldeto.RestaurantGridSearchAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setPreference
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.galdavo.R
import com.galdavo.SearchFilterActivity
import com.models.FilterModel
import com.models.SearchModel
import com.utils.DiatryTypPreference
import com.utils.FoodTypPreference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


import org.greenrobot.eventbus.EventBus

class SearchFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Set once the scroll listener requests a page, which blocks further requests. It is cleared
     * only when a non-empty page arrives.
     */
    var isLoading = false
    /**
     * Offset sent with the next request. It is replaced by the offset the server returns and reset
     * to 0 when a chip is toggled.
     */
    var offset = 0
    /**
     * Total number of matches reported by the server. Paging continues only while list.size is
     * below this value.
     */
    var total_count = 0
    /**
     * A tap on a favorite in a grid row gives the restaurant id and row position, which are passed
     * to setFavApi.
     */
    internal val resAdapter: RestaurantGridSearchAdapter by lazy { RestaurantGridSearchAdapter() { s, i -> setFavApi(s, i) } }


    /**
     * Every restaurant loaded so far, in server order. The scroll listener compares the last
     * visible grid position against its size.
     */
    var list: ArrayList<SearchModel.Restaurant> = SearchModel.Data().restaurant
    var chips: ArrayList<FilterModel> = ArrayList()


    private val filterAdapter: FilterChipsAdapter? by lazy {
        activity?.let { a ->
            FilterChipsAdapter(a) {
                // Toggling replaces the chip with a copy whose isSelected value is flipped,
                // keeping its id, name and type.
                if (chips[it].isSelected) {
                    chips[it] = FilterModel(chips[it].filter_id, chips[it].filterName, chips[it].type, false)

                } else {
                    chips[it] = FilterModel(chips[it].filter_id, chips[it].filterName, chips[it].type, true)
                }
                // The grid adapter and the loaded list are emptied, and paging starts again, so the
                // reload's results do not follow the old rows.
                resAdapter.clearAll()
                list.clear()
                offset = 0

                getFilterList()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Posts the customer and restaurant ids to the favorite endpoint on the IO dispatcher, then
     * switches to the main thread to update the grid.
     */
    internal fun setFavApi(id: String, position: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            var jsonObjectNew = JsonObject()
            jsonObjectNew.addProperty("customer_id", activity?.getPreferenceString("userId"))
            jsonObjectNew.addProperty("restaurant_id", id)

            val response = RetrofitFactory.service.addFav(jsonObjectNew, RetrofitFactory.credentials)
            val result = safeApiCall(response)

            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiResult.Success -> {
                        try {
                            // Any exception from updating the row at this position is caught and
                            // ignored. An ApiError result is ignored as well.
                            resAdapter.upateFav(position)
                        } catch (ex: Exception) {
                        }
                    }
                    is ApiResult.ApiError -> {
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val txtLocation = view.findViewById<TextView>(R.id.txtLocation)
        txtLocation.text = activity?.getPreferenceString("address")
        // Opening the filter screen does not reload the results from here.
        view.findViewById<RelativeLayout>(R.id.btnFilter).setOnClickListener {
            startActivity(Intent(view.context,SearchFilterActivity::class.java))
        }

        view.findViewById<AppCompatImageView>(R.id.btnMap).setOnClickListener {
            // These two buttons only post a string event on the default EventBus. Whatever
            // subscribes to it handles the map or search bar.
            EventBus.getDefault().post("SearchMap")
        }

        view.findViewById<AppCompatImageView>(R.id.btnSearch).setOnClickListener {
            EventBus.getDefault().post("SearchBar")
        }

        var foodTyp = FoodTypPreference()
        var diaType = DiatryTypPreference()
        var favFoodList = activity?.let { foodTyp.getFavorites(it) }
        var favDiaList = activity?.let { diaType.getFavorites(it) }


        var minValue = view.context.getPreferenceString("min_value")
        var maxValue = view.context.getPreferenceString("max_value")

        var sortId = view.context.getPreferenceString("sort_id")
        var sortName = view.context.getPreferenceString("sort_name")

        // Because "1" is stored under fav_id before the first load, that request sends fav "1".
        activity!!.setPreference("fav_id", "1")


        // Chips are added in this order: sort, Favorite, search text, price, food types, dietary
        // types. A view made again lists them once.
        chips.clear()
        // The sort chip is added only when a sort name is saved. It carries the saved sort id.
        if (!sortName.isNullOrEmpty()) {
            chips.add(FilterModel(sortId, sortName, "sortBy"))
        }
        // The Favorite chip is always present, with id "1", matching the fav_id value stored
        // above.
        chips.add(FilterModel("1", "Favorite", "favBy"))

        try {
            var searched = activity?.getPreferenceString("searched")
            if (!searched.isNullOrEmpty()) {

                // The search text serves as both the id and the label of its chip.
                chips.add(FilterModel(searched, searched, "searched"))

            }
        } catch (ex: Exception) {

        }

        if (!minValue.isNullOrEmpty()) {

            // For example, a min_value of "10" and a max_value of "50" give the value "10,50" and
            // the label "price : 10 - 50". Only min_value decides whether the chip appears.
            var value = minValue + "," + maxValue
            var name = "price : " + minValue + " - " + maxValue
            chips.add(FilterModel(value, name, "minValue"))

        }

        if (!favFoodList.isNullOrEmpty()) {
            favFoodList.forEach {
                // A null entry in the favorites list throws here at `!!`.
                chips.add(FilterModel(it!!.id, it.name, "FoodType"));

            }

        }

        if (!favDiaList.isNullOrEmpty()) {

            favDiaList.forEach {
                chips.add(FilterModel(it!!.id, it.name, "DiaType"));

            }

        }


        view.findViewById<RecyclerView>(R.id.rcvFilterChips).adapter = filterAdapter
        // The adapter is set on the RecyclerView before it is given the chips.
        filterAdapter!!.addAll(chips)

        view.findViewById<RecyclerView>(R.id.rcvSearchGrid).adapter = resAdapter

        // Loads the next page once the last item is fully visible
        view.findViewById<RecyclerView>(R.id.rcvSearchGrid).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as LinearLayoutManager?

                if (!isLoading && manager != null) {
                    try {
                        // The listener fires only when the last fully visible position is the
                        // final loaded row. For example, with 20 rows loaded the position must be
                        // 19, and with 20 rows and a total of 45 another page is requested.
                        // Exceptions, including a layout manager that is not linear, are
                        // swallowed.
                        if (manager.findLastCompletelyVisibleItemPosition() == list!!.size - 1) {
                            if (list!!.size < total_count) {
                                getFilterList()
                                // getFilterList posts its work to the main dispatcher rather than
                                // running it in place, so this flag is set before any result is
                                // handled.
                                isLoading = true

                            }
                        }
                    } catch (ex: Exception) {

                    }
                }
            }
        })
        // The first page is loaded with whatever offset the fragment holds at this point.
        getFilterList()
    }


    /**
     * Builds the search request from the saved preferences on every call. The chips are not read,
     * so a toggle changes only the offset and the cleared list before the reload.
     */
    internal fun getFilterList() {
        var jsonObjectNew = JsonObject()
        var jsonDietaryType = JsonArray();
        var jsonFoodType = JsonArray();

        var diaType = DiatryTypPreference()
        var foodTyp = FoodTypPreference()
        var favDiaList = activity?.let { diaType.getFavorites(it) }
        var favFoodList = activity?.let { foodTyp.getFavorites(it) }

        if (!favDiaList.isNullOrEmpty()) {
            favDiaList.forEach {
                // Each food or dietary id is sent as an integer. An id that is not numeric throws
                // NumberFormatException and stops the request.
                jsonDietaryType.add(it!!.id!!.toInt())
            }
        }


        if (!favFoodList.isNullOrEmpty()) {
            favFoodList.forEach {
                jsonFoodType.add(it!!.id!!.toInt())
            }
        }


        jsonObjectNew.addProperty("user_id", activity?.getPreferenceString("userId"))
        jsonObjectNew.addProperty("search_text", activity?.getPreferenceString("searched"))
        jsonObjectNew.addProperty("min_price", activity?.getPreferenceString("min_value"))
        jsonObjectNew.addProperty("max_price", activity?.getPreferenceString("max_value"))


        jsonObjectNew.addProperty("user_latitude", activity?.getPreferenceString("latitude"))
        jsonObjectNew.addProperty("user_longitude", activity?.getPreferenceString("longitude"))
        // Zero asks for the first page. Later values come from the previous response.
        jsonObjectNew.addProperty("offset", offset)

        jsonObjectNew.add("dietary_type", jsonDietaryType)
        jsonObjectNew.add("food_type", jsonFoodType)

        val sortId: String? = activity?.getPreferenceString("sort_id")
        val fav: String? = activity?.getPreferenceString("fav_id")

        // The request always carries fav as "1" or "0", and any stored value other than "1" counts
        // as "0".
        if (fav == "1") {
            jsonObjectNew.addProperty("fav", "1")
        } else {
            jsonObjectNew.addProperty("fav", "0")

        }

        // The sort ids map to one flag each: "1" popularity, "2" rating, "3" delivery time, "4"
        // cost set to "1" and "5" cost set to "2". Any other non-empty id adds none of the four
        // keys, while an empty id sends all four as "0".
        if (!sortId.isNullOrEmpty()) {
            if (sortId == "1") {
                jsonObjectNew.addProperty("popularity", "1")
                jsonObjectNew.addProperty("rating", "0")
                jsonObjectNew.addProperty("deliverytime", "0")
                jsonObjectNew.addProperty("cost", "0")

            } else if (sortId == "2") {
                jsonObjectNew.addProperty("popularity", "0")
                jsonObjectNew.addProperty("rating", "1")
                jsonObjectNew.addProperty("deliverytime", "0")
                jsonObjectNew.addProperty("cost", "0")
            } else if (sortId == "3") {
                jsonObjectNew.addProperty("popularity", "0")
                jsonObjectNew.addProperty("rating", "0")
                jsonObjectNew.addProperty("deliverytime", "1")
                jsonObjectNew.addProperty("cost", "0")

            } else if (sortId == "4") {
                jsonObjectNew.addProperty("popularity", "0")
                jsonObjectNew.addProperty("rating", "0")
                jsonObjectNew.addProperty("deliverytime", "0")
                jsonObjectNew.addProperty("cost", "1")

            } else if (sortId == "5") {
                jsonObjectNew.addProperty("popularity", "0")
                jsonObjectNew.addProperty("rating", "0")
                jsonObjectNew.addProperty("deliverytime", "0")
                jsonObjectNew.addProperty("cost", "2")

            }
        } else {
            jsonObjectNew.addProperty("popularity", "0")
            jsonObjectNew.addProperty("rating", "0")
            jsonObjectNew.addProperty("deliverytime", "0")
            jsonObjectNew.addProperty("cost", "0")

        }


        // The returned Deferred is not kept. The call runs on the main dispatcher, and the result
        // is handled on it too.
        CoroutineScope(Dispatchers.Main).async {

            val response = RetrofitFactory.service.filterList(jsonObjectNew, RetrofitFactory.credentials)
            val result = safeApiCall(response)

            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiResult.Success -> {
                        try {
                            val restaurants = result.data?.data?.restaurant
                            // Rows are added to list before the emptiness check, so a null page
                            // adds nothing.
                            restaurants?.let { list.addAll(it) }

                            // Throws if the response data is null, and the catch below then drops
                            // the page silently.
                            offset = result.data!!.offset
                            if (!restaurants.isNullOrEmpty()) {
                                requireView().findViewById<RecyclerView>(R.id.rcvSearchGrid).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.not_found).visibility = View.GONE
                                // total_count and isLoading change only for a non-empty page. An
                                // empty or missing page hides the grid, shows the not-found text,
                                // and leaves isLoading as it was.
                                total_count = result.data.total_count
                                resAdapter.addmore(restaurants)

                                isLoading = false
                            } else {
                                requireView().findViewById<RecyclerView>(R.id.rcvSearchGrid).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.not_found).visibility = View.VISIBLE

                            }
                        } catch (es: Exception) {
                        }

                    }
                    is ApiResult.ApiError -> {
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

        /**
         * Creates a new instance of this fragment with the given parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of SearchFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SearchFragment().apply {
                // onCreate reads these two values back into param1 and param2 under the same keys.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
