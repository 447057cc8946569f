/*
 * Runs a search screen: typed text is held back until input pauses, then sent with the stored user
 * id and coordinates to a search endpoint, and the reply fills three lists (restaurants, dishes,
 * cuisines) inside a scroll view, or shows a not-found message instead. Control passes from the
 * TextWatcher in onViewCreated to a Timer background thread, then to getSearchedText, which calls
 * the service on an IO coroutine and updates views and adapters on the main thread. The `text`
 * field carries the latest query to the map and view-all buttons, which hand it on through
 * EventBus events. A favourite tap on a restaurant row goes through setFavApi, which marks that
 * row once the server accepts it.
 */
package com.zalnevan

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.CuisineAdapter
import com.meldeto.RecommendedDishAdapter
import com.meldeto.RestaurantGridSearchAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setDivider
import com.eldevio.setPreference
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.galdavo.R
import com.models.EventFilter
import com.models.HomeModel
import com.models.RestaurantClickEvent
import com.utils.AlertUtil
import com.utils.ProgressDialog
import com.utils.Utils
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class SearchBarFragment : Fragment() {

    /**
     * Latest query, written on the timer thread each time the debounce fires and read by the
     * button handlers; it stays empty until the first debounce runs.
     */
    var text= ""

    /**
     * The row callback passes the restaurant id and row position to setFavApi, so the same
     * position can be updated when the call succeeds.
     */
    internal val resAdapter: RestaurantGridSearchAdapter by lazy {
        RestaurantGridSearchAdapter { favId, position ->
            setFavApi(favId, position)
        }
    }

    internal val dishAdapter: RecommendedDishAdapter by lazy { RecommendedDishAdapter() }
    /**
     * Null when no activity is attached at first access, and because lazy caches the first result
     * it then stays null for the life of this fragment.
     */
    internal val cuisineAdapter: CuisineAdapter? by lazy { activity?.let { CuisineAdapter(it) } }
    val dialog: ProgressDialog? by lazy { activity?.let { ProgressDialog(it) } }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_bar, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.txtLocation).text = activity?.getPreferenceString("address")

        view.findViewById<AppCompatImageView>(R.id.btnMap).setOnClickListener {
            EventBus.getDefault().post(RestaurantClickEvent(text, "SearchMap"))
        }

        // Results stay hidden until a search returns something to show.
        view.findViewById<NestedScrollView>(R.id.nestedScroll).visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.rcvSearchGrid).adapter = resAdapter
        view.findViewById<RecyclerView>(R.id.rcvSearchGrid).setDivider()
        view.findViewById<RecyclerView>(R.id.rcvSearch).adapter = dishAdapter
        view.findViewById<RecyclerView>(R.id.rcvSearch).setDivider()

        // Cuisines are laid out three per row.
        val layoutManager=GridLayoutManager(activity,3,RecyclerView.VERTICAL,false)

        view.findViewById<RecyclerView>(R.id.rcvCuisine).layoutManager=layoutManager
        view.findViewById<RecyclerView>(R.id.rcvCuisine).adapter=cuisineAdapter

        view.findViewById<AppCompatImageView>(R.id.btn_cancel).setOnClickListener {
            activity?.onBackPressed()
            activity?.onBackPressed()
        }

        // Debounce typing: search only once input has paused for DELAY
        view.findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            // A Timer cannot be reused after cancel, so each edit cancels the pending task and
            // builds a fresh Timer; only the last edit within DELAY triggers a search.
            private var timer = Timer()
            private val DELAY: Long = 1000 // Milliseconds

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Example: typing "piz" and then "pizz" 400 ms later cancels the first task, so a
                // single search for "pizz" runs 1000 ms after the last keystroke.
                timer.cancel()
                timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        // run() executes on the Timer's own thread, so every view change from here
                        // goes through runOnUiThread.
                        text=s.toString()
                        try {
                            // Queries under three characters clear the screen instead of
                            // searching: "pi" hides results and empties all three adapters, while
                            // "piz" triggers a search.
                            if (text.length >= 3) {
                                getSearchedText(view, s.toString())
                            } else {
                                activity?.runOnUiThread {
                                    view.findViewById<NestedScrollView>(R.id.nestedScroll).visibility =
                                        View.GONE
                                    view.findViewById<TextView>(R.id.not_found).visibility =
                                        View.GONE
                                    dishAdapter.clearAll()
                                    resAdapter.clearAll()
                                    cuisineAdapter!!.clearAll()
                                }

                            }
                        } catch (ex: Exception) {
                            // A failure while starting the search resets the screen the same way
                            // as a short query.
                            activity?.runOnUiThread {
                                view.findViewById<NestedScrollView>(R.id.nestedScroll).visibility =
                                    View.GONE
                                view.findViewById<TextView>(R.id.not_found).visibility = View.GONE
                                dishAdapter.clearAll()
                                resAdapter.clearAll()
                                cuisineAdapter!!.clearAll()
                            }
                        }

                    }
                }, DELAY)
            }
        })

        // Clears the saved filters, then stores the query and a default sort (id "1",
        // "Popularity") in preferences before posting the filter event.
        view.findViewById<MaterialButton>(R.id.btn_view_all_res).setOnClickListener {
            activity?.let { it1 -> Utils().clearFilterWithoutSearched(it1) }
            activity?.setPreference("searched", text)
            activity?.setPreference("sort_id", "1")
            activity?.setPreference("sort_name","Popularity")
            EventBus.getDefault().post(EventFilter(text))
        }

        view.findViewById<MaterialButton>(R.id.btn_view_all).setOnClickListener {

                EventBus.getDefault().post(RestaurantClickEvent(text, "DishList"))
            }


        // Asks the keyboard to appear for the search field as the screen opens.
        val imm =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view.findViewById(R.id.edtSearch),InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Shows the progress dialog, then builds the request body from the query and the preference
     * values for user id, latitude and longitude, and calls the search service off the main
     * thread.
     */
    fun getSearchedText(view: View, s: String) {
        activity?.runOnUiThread { dialog?.show() }
        CoroutineScope(Dispatchers.IO).launch {
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id",activity?.getPreferenceString("userId"))
            jsonObject.addProperty("search_text", s)
            jsonObject.addProperty("user_latitude",activity?.getPreferenceString("latitude"))
            jsonObject.addProperty("user_longitude",activity?.getPreferenceString("longitude"))

            val result = safeApiCall(
                RetrofitFactory.service.searchText(
                    jsonObject,RetrofitFactory.credentials
                )
            )
            // View and adapter updates need the main thread, so the reply is handled here.
            withContext(Dispatchers.Main) {
                activity?.runOnUiThread {dialog?.dismiss() }
                if (result is ApiResult.Success) {
                    val resData = result.data?.data?.restaurant
                    val dishData = result.data?.data?.dish
                    val cuisineData = result.data?.data?.foodType

                    // The scroll view is shown first; the check after all three sections can hide
                    // it again if nothing came back.
                    view.findViewById<NestedScrollView>(R.id.nestedScroll).visibility = View.VISIBLE

                    // Each section's container is hidden when its list is null or empty, so only
                    // sections with results stay visible.
                    if(dishData.isNullOrEmpty()){
                        view.findViewById<LinearLayout>(R.id.linear_dish).visibility = View.GONE
                    }else{
                        view.findViewById<LinearLayout>(R.id.linear_dish).visibility = View.VISIBLE
                        dishAdapter.addAll(dishData)
                    }

                    if(resData.isNullOrEmpty()){
                        view.findViewById<LinearLayout>(R.id.linear_res).visibility = View.GONE
                    }
                    else {
                        view.findViewById<LinearLayout>(R.id.linear_res).visibility = View.VISIBLE
                        resAdapter.addAll(resData)
                    }

                    // Search results arrive in their own cuisine type, but the cuisine adapter
                    // takes HomeModel.Cuisine, so id, name and image are copied into new objects;
                    // the list stays empty when the reply had no cuisines.
                    val cuisineArr=ArrayList<HomeModel.Cuisine>()

                    if(cuisineData.isNullOrEmpty()){
                        view.findViewById<LinearLayout>(R.id.linear_cuisine).visibility = View.GONE
                    }else{
                        for(a in cuisineData){
                            val cuisineDataModal=HomeModel.Cuisine()
                            cuisineDataModal.id=a.id
                            cuisineDataModal.name=a.name
                            cuisineDataModal.image=a.image
                            cuisineArr.add(cuisineDataModal)
                        }

                        view.findViewById<LinearLayout>(R.id.linear_cuisine).visibility = View.VISIBLE
                        cuisineArr?.let { cuisineAdapter?.addAll(it) }
                    }
                    // With all three lists empty, the not-found message replaces the results and
                    // the adapters are cleared.
                    if(resData.isNullOrEmpty() && dishData.isNullOrEmpty() && cuisineArr.isNullOrEmpty()){
                        view.findViewById<NestedScrollView>(R.id.nestedScroll).visibility = View.GONE
                        view.findViewById<TextView>(R.id.not_found).visibility = View.VISIBLE
                        dishAdapter.clearAll()
                        resAdapter.clearAll()
                        cuisineAdapter!!.clearAll()
                    }
                    else{
                        view.findViewById<NestedScrollView>(R.id.nestedScroll).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.not_found).visibility = View.GONE
                    }

                } else if (result is ApiResult.ApiError) {
                    // Server-reported errors are shown as an alert; an ApiResult.Error only prints
                    // its stack trace, so the user sees the dialog close with no message.
                    activity?.let { AlertUtil.showAlert(it, result.error.message) }
                } else if (result is ApiResult.Error) {
                    result.exception.printStackTrace()
                }

            }
        }


    }

    /**
     * Sends the stored user id as customer_id together with the restaurant id to the favourite
     * endpoint; on success the adapter updates the row at the position captured when it was
     * tapped, and on failure the row is left as it was.
     */
    @SuppressLint("CheckResult")
    internal fun setFavApi(favId: String?, pos: Int) {

        CoroutineScope(Dispatchers.IO).launch {

            val jsonObject = JsonObject()
            jsonObject.addProperty("customer_id",activity?.getPreferenceString("userId"))
            jsonObject.addProperty("restaurant_id",favId)

            val result = safeApiCall(RetrofitFactory.service.addFav(jsonObject,RetrofitFactory.credentials))
            // upateFav changes adapter state, so it runs on the main thread after the IO call
            // returns.
            withContext(Dispatchers.Main) {
                if (result is ApiResult.Success) {
                    resAdapter.upateFav(pos)
                } else if (result is ApiResult.ApiError) {
                    activity?.let { AlertUtil.showAlert(it, result.error.message) }
                } else if (result is ApiResult.Error) {
                    result.exception.printStackTrace()
                }
            }
        }
    }

}
