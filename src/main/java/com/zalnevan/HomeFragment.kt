/*
 * Builds the home screen: it fetches banners, home sections, the cart, the address list and offer
 * restaurants over Retrofit, and hands each result to an update helper on the main thread. Shared
 * preferences carry the user id, latitude, longitude and address between these calls, the location
 * dialog and the device-location callbacks. onCreateView registers the fragment on EventBus and
 * creates the EasyWayLocation client, which onViewCreated and showDialog then use. EventBus
 * refresh and cart events re-run the fetches while a view exists. showDialog must run before
 * onPlaceLoad or getLocation, since those read the lateinit alertdialog.
 */
package com.zalnevan

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.CuisineAdapter
import com.meldeto.DishesLikedAdapter
import com.meldeto.RestaurantCategoriesAdapter
import com.meldeto.RestaurantHorizontalAdapter
import com.meldeto.SpecialOfferAdapter
import com.talteRex.RetrofitFactory
import com.example.easywaylocation.EasyWayLocation
import com.example.easywaylocation.Listener
import com.eldevio.getPreferenceBoolean
import com.eldevio.getPreferenceString
import com.eldevio.removePreference
import com.eldevio.safeApiCall
import com.eldevio.setPreference
import com.eldevio.lifecycleActivity
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.galdavo.MapPlaceActivity
import com.galdavo.R
import com.galdavo.SearchFilterActivity
import com.galdavo.TrayActivity
import com.jesualex.autocompletelocation.AutocompleteLocation
import com.jesualex.autocompletelocation.AutocompleteLocationListener
import com.jesualex.autocompletelocation.OnPlaceLoadListener
import com.jesualex.autocompletelocation.OnSearchListener
import com.jesualex.autocompletelocation.PlaceUtils
import com.models.EventCartModel
import com.models.HomeModel
import com.models.RestaurantClickEvent
import com.models.ResturantRefresh
import com.utils.ProgressDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Locale

/**
 * Also acts as listener for the autocomplete widget (selection, search, place load) and for
 * EasyWayLocation callbacks (locationOn, currentLocation, locationCancelled).
 */
class HomeFragment : Fragment(), AutocompleteLocationListener, OnSearchListener, OnPlaceLoadListener,
    Listener {

    /**
     * Assigned in onCreateView, so onViewCreated, the dialog's current-location button and onPause
     * rely on onCreateView having run first.
     */
    lateinit var easyWayLocation: EasyWayLocation
    /**
     * Set only by currentLocation; until the first fix arrives, reading it in getLocation throws
     * and makes that method schedule a retry.
     */
    lateinit var location: Location
    /**
     * Lazily built the first time it is read.
     */
    val adapter: RestaurantCategoriesAdapter by lazy {
        RestaurantCategoriesAdapterProvider()
    }
    /**
     * The cart frame opens TrayActivity only while this is above zero.
     */
    var tempSize = 0
    /**
     * Lazy, so the progress dialog is created on first use with requireContext(), which throws if
     * the fragment is not attached at that moment.
     */
    val dialog: ProgressDialog by lazy {
        ProgressDialog(requireContext())
    }
    /**
     * Assigned only in showDialog.
     */
    lateinit var alertdialog: Dialog
    /**
     * Each restaurant list gets its own adapter, built lazily with a handler that holds this
     * fragment so item clicks can call back into it.
     */
    val nearByrestaurantAdapter:
            RestaurantHorizontalAdapter by lazy {
        RestaurantHorizontalAdapter(NearByFavToggle(this@HomeFragment))
    }
    val featuredrestaurantAdapter:
            RestaurantHorizontalAdapter by lazy {
        RestaurantHorizontalAdapter(FeaturedRestaurantClickHandler(this@HomeFragment))
    }

    /**
     * Top-rated list adapter; its handler receives this fragment like the other restaurant lists.
     */
    val topRatedrestaurantAdapter:
            RestaurantHorizontalAdapter by lazy {
        RestaurantHorizontalAdapter(
            TopRatedFavToggle(
                this@HomeFragment
            )
        )
    }

    val nonPartnerrestaurantAdapter:
            RestaurantHorizontalAdapter by lazy {
        RestaurantHorizontalAdapter(NonPartnerFavToggle(this@HomeFragment))
    }
    /**
     * Lazily built from DishesLikedAdapterProvider the first time the dish list is attached.
     */
    val dishlikedAdapter:
            DishesLikedAdapter by lazy {
        DishesLikedAdapterProvider()
    }
    /**
     * Offer taps go through SpecialOfferClick, which holds this fragment and can reach
     * getOfferRestaurant.
     */
    val specialOfferAdapter:
            SpecialOfferAdapter by lazy {
        SpecialOfferAdapter(SpecialOfferClick(this@HomeFragment))
    }

    /**
     * Evaluated once; if no activity is available on first read, the lazy value stays null for the
     * fragment's lifetime and the cuisine list gets no adapter.
     */
    val cuisineAdapter: CuisineAdapter? by lazy {
        lifecycleActivity?.let { CuisineAdapter(it) }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration here is matched by unregister in onDestroyView, so the @Subscribe handlers
        // fire only between view creation and view destruction.
        EventBus.getDefault().register(this)
        // The last argument makes this fragment the receiver of location callbacks.
        easyWayLocation = EasyWayLocation(this.lifecycleActivity, false, this)
        // Banners are requested before the layout is inflated, using whatever latitude and
        // longitude are stored at this moment.
        getBanners()

        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getString(R.string.api_key)
        // Blocks every touch on the activity window while the home data loads.
        lifecycleActivity!!.window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        // The content stays hidden and the spinner visible until a loader's update helper changes
        // them.
        view.findViewById<NestedScrollView>(R.id.nestedScroll).visibility = View.GONE
        view.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        // The call_address flag selects the first load: when set, the address list is fetched and
        // the flag is cleared so the next creation goes straight to getHomeDetail.
        val isAddressUpdated = lifecycleActivity!!.getPreferenceBoolean("call_address")
        if (isAddressUpdated) {
            getAddressList(view)
            lifecycleActivity!!.setPreference("call_address", false)
        } else {

            getHomeDetail(view, null)
        }



        // Cuisines are laid out three per row; the other lists keep the layout manager set in the
        // layout file.
        view.findViewById<RecyclerView>(R.id.rcvCuisine).layoutManager = GridLayoutManager(this.lifecycleActivity, 3)
        view.findViewById<RecyclerView>(R.id.rcvCuisine).adapter = cuisineAdapter
        view.findViewById<RecyclerView>(R.id.rcvFeaturedRest).adapter = featuredrestaurantAdapter
        view.findViewById<RecyclerView>(R.id.rcvNearbyRests).adapter = nearByrestaurantAdapter
        view.findViewById<RecyclerView>(R.id.rcvSpecialOffers).adapter = specialOfferAdapter
        view.findViewById<RecyclerView>(R.id.rcvTopRated).adapter = topRatedrestaurantAdapter
        view.findViewById<RecyclerView>(R.id.rcv_non_partner).adapter = nonPartnerrestaurantAdapter
        view.findViewById<RecyclerView>(R.id.rcvFeaturedDishLiked).adapter = dishlikedAdapter
        view.findViewById<RecyclerView>(R.id.rcvCategories).adapter = RestaurantCategoriesAdapter()

        // Clearing the searched preference before opening SearchFilterActivity starts the filter
        // screen without a previous search.
        view.findViewById<AppCompatImageView>(R.id.btnFilter).setOnClickListener {
            lifecycleActivity?.removePreference("searched")
            startActivity(Intent(view.context, SearchFilterActivity::class.java))
        }
        // With a stored address the header shows it; with an empty one the location dialog opens
        // at once.
        if ((lifecycleActivity?.getPreferenceString("address")!!).length > 0) {
            view.findViewById<TextView>(R.id.txtLocation).text = lifecycleActivity?.getPreferenceString("address")
        } else {
            showDialog()
        }
        view.findViewById<FrameLayout>(R.id.frame_main).setOnClickListener {
            if (tempSize > 0) {
                startActivity(Intent(lifecycleActivity, TrayActivity::class.java))
            }
        }
        // The view-all buttons only post a string or RestaurantClickEvent on EventBus; the screen
        // change is left to whichever subscriber handles that event.
        view.findViewById<MaterialButton>(R.id.btnViewCuisines).setOnClickListener {
            EventBus.getDefault().post("CuisineAll")
        }
        view.findViewById<MaterialButton>(R.id.btnViewFeaturedDish).setOnClickListener {
            EventBus.getDefault().post("FeaturedDishAll")
        }
        view.findViewById<MaterialButton>(R.id.btnViewTopRated).setOnClickListener {
            EventBus.getDefault().post(RestaurantClickEvent("TopRated Restaurants", "TopRes"))
        }
        view.findViewById<MaterialButton>(R.id.btnViewNearby).setOnClickListener {
            EventBus.getDefault().post(RestaurantClickEvent("Nearby Restaurants", "NearByRes"))
        }
        view.findViewById<MaterialButton>(R.id.btnViewFeatured).setOnClickListener {
            EventBus.getDefault().post(RestaurantClickEvent("Featured Restaurants", "FeaturedRes"))
        }
        view.findViewById<MaterialButton>(R.id.btn_non_partner).setOnClickListener {
            EventBus.getDefault().post(RestaurantClickEvent("Non Partner Restaurants", "NonRes"))
        }
        view.findViewById<TextView>(R.id.btnOffers).setOnClickListener {
            EventBus.getDefault().post("OfferAll")
        }
        // Tapping the location header reopens the dialog, which replaces the previous alertdialog.
        view.findViewById<LinearLayout>(R.id.layoutLocation).setOnClickListener {
            showDialog()
        }
        view.findViewById<MaterialButton>(R.id.btnViewSpecialOffers).setOnClickListener {
            EventBus.getDefault().post("OfferAll")
        }
        view.findViewById<EditText>(R.id.edtSearch).setOnTouchListener(
            SearchBarTouchListener()
        )
        // With no stored address, location updates start as well, so a fix can reach
        // currentLocation while the dialog is open.
        if (lifecycleActivity!!.getPreferenceString("address").length <= 0) {
            easyWayLocation.startLocation();
        }
    }

    /**
     * Reverse-geocodes one coordinate pair into multi-line text using the device locale; failures
     * are printed and leave the result as an empty string.
     */
    private fun getCompleteAddressString(LATITUDE: Double, LONGITUDE: Double): String? {
        var strAdd = ""
        val geocoder = Geocoder(lifecycleActivity, Locale.getDefault())
        try {
            // Only the first match is requested; an empty list makes index 0 throw inside the try,
            // so the method returns an empty string.
            val addresses: List<Address>? =
                geocoder.getFromLocation(LATITUDE, LONGITUDE, 1)
            if (addresses != null) {
                val returnedAddress = addresses[0]
                val strReturnedAddress = StringBuilder("")
                for (i in 0..returnedAddress.maxAddressLineIndex) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n")
                }
                strAdd = strReturnedAddress.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return strAdd
    }

    /**
     * Sends the user id and stored coordinates and passes the response to homeDetailUiUpdate
     * together with the view and this fragment.
     */
    fun getHomeDetail(view: View, model: ResturantRefresh?) {
        // Each call makes a new scope on the main thread that is not tied to the fragment
        // lifecycle, and the returned Deferred is not kept.
        CoroutineScope(Dispatchers.Main).async {
            val jsonObject = JsonObject().apply {
                addProperty("user_id", lifecycleActivity?.getPreferenceString("userId"))
                addProperty("user_latitude", lifecycleActivity?.getPreferenceString("latitude"))
                addProperty("user_longitude", lifecycleActivity?.getPreferenceString("longitude"))
            }
            val homeDetail = RetrofitFactory.service.getHomeAsync(jsonObject, RetrofitFactory.credentials)
            val result = safeApiCall(homeDetail)
            // The UI helper runs on the main thread because it touches views.
            withContext(Dispatchers.Main) {
                homeDetailUiUpdate(result, view, this@HomeFragment)
            }
        }
    }

    /**
     * EventBus entry point: a ResturantRefresh event reloads the home data, but only while a view
     * exists.
     */
    @Subscribe
    fun getHomeDetail(model: ResturantRefresh) {
        view?.let { getHomeDetail(it, model) }

    }

    /**
     * Marks the restaurant with this id as favourite for the stored user; name and position go
     * unchanged to setFavApiUpdate.
     */
    fun setFavApi(id: String, position: Int, name: String) {
        CoroutineScope(Dispatchers.Main).async {
            val jsonObject = JsonObject()
            jsonObject.addProperty("customer_id", lifecycleActivity!!.getPreferenceString("userId"))
            jsonObject.addProperty("restaurant_id", id)
            val activeToken =
                RetrofitFactory.service.addFav(jsonObject, RetrofitFactory.credentials)
            val result = safeApiCall(activeToken)
            withContext(Dispatchers.Main) {
                setFavApiUpdate(result, name, this@HomeFragment, position)
            }
        }
    }

    /**
     * Both teardown steps belong with the view: a pending location retry would otherwise run with
     * no view, and the EventBus registration from onCreateView must be undone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        locationRetry.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
    }

    /**
     * On every resume the header is rebuilt from preferences and home data, cart and banners are
     * fetched again.
     */
    override fun onResume() {
        super.onResume()

        view?.let { view ->
            if(lifecycleActivity!!.getPreferenceString("address_id")!!.length > 0){
                // address_type "1" maps to Home, "2" to Office, and any other value to Other.
                val type = if (lifecycleActivity!!.getPreferenceString("address_type")!!.equals("1")) "Home" else if (lifecycleActivity!!.getPreferenceString("address_type")!!.equals("2")) "Office" else "Other"
                // For Other, the header shows the custom label stored under address_type_other
                // instead of a type name.
                if (type.equals("Other")){
                    view.findViewById<TextView>(R.id.txtLocation).text = lifecycleActivity!!.getPreferenceString("address_type_other")
                    view.findViewById<TextView>(R.id.txt_address1).text = lifecycleActivity!!.getPreferenceString("address")
                }else{
                    view.findViewById<TextView>(R.id.txtLocation).text = type
                    view.findViewById<TextView>(R.id.txt_address1).text = lifecycleActivity!!.getPreferenceString("address")
                }
            }else{
                // Without a saved address id, the second line asks the user to tap and the header
                // shows the raw address preference.
                view.findViewById<TextView>(R.id.txt_address1).text = getString(R.string.tap_to_change_location)
                view.findViewById<TextView>(R.id.txtLocation).text = lifecycleActivity!!.getPreferenceString("address")
            }

            getHomeDetail(view, null);
            getCartList(view, null)
            getBanners()
        }
    }

    /**
     * Runs loadCartList on the IO dispatcher with the view and this fragment; the event model is
     * not passed on.
     */
    private fun getCartList(view: View, model: EventCartModel?) {
        CoroutineScope(Dispatchers.IO).launch {
            loadCartList(view, this@HomeFragment)
        }
    }

    /**
     * EventBus entry point: an EventCartModel event refreshes the cart while a view exists.
     */
    @Subscribe
    fun getCartList(model: EventCartModel) {
        view?.let { getCartList(it, model) }
    }

    /**
     * Builds and shows the location picker: places autocomplete restricted by setCountry, a
     * current-location button, and a cancel icon, with the keyboard requested as soon as the field
     * gets focus.
     */
    fun showDialog() {
        // A new dialog replaces alertdialog on every call. This is the only assignment, so
        // onPlaceLoad and getLocation depend on showDialog having run first.
        alertdialog = Dialog(lifecycleActivity!!, android.R.style.ThemeOverlay_Material_Light)
        alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertdialog.setCancelable(true)
        alertdialog.setCanceledOnTouchOutside(true)
        alertdialog.setContentView(R.layout.autocomplete_layout)
        alertdialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        val autoCompleteEditText =
            alertdialog.findViewById<AutocompleteLocation>(R.id.autocomplete_location)
        // The progress dialog stays up until getLocation succeeds, because that method keeps
        // retrying until a fix has been delivered.
        alertdialog.findViewById<TextView>(R.id.txt_current_location).setOnClickListener {
            dialog.show();
            easyWayLocation.startLocation();
            getLocation()
        }
        // This fragment receives item selection, search and place-load callbacks; onPlaceLoad is
        // the one that moves to MapPlaceActivity.
        autoCompleteEditText.setAutoCompleteTextListener(this)
        autoCompleteEditText.setOnSearchListener(this)
        autoCompleteEditText.setCountry("In")
        autoCompleteEditText.setPlaceListener(this)
        autoCompleteEditText.setPlaceFields(PlaceUtils.getDefaultFields())
        autoCompleteEditText.setOnFocusChangeListener { v, hasFocus ->
            autoCompleteEditText.post {
                val inputMethodManager =
                    lifecycleActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(
                    autoCompleteEditText,
                    InputMethodManager.SHOW_IMPLICIT
                )
            }
        }
        autoCompleteEditText.requestFocus()
        alertdialog.findViewById<ImageView>(R.id.ic_cancel).setOnClickListener {
            alertdialog.dismiss()
        }

        alertdialog.show()
    }

    /** Holds the one pending retry of getLocation; the view's end drops it. */
    private val locationRetry = Handler()

    /**
     * Copies the current fix into the latitude, longitude and address preferences, closes both
     * dialogs and opens MapPlaceActivity; any exception, such as reading location before the first
     * fix, leads to another attempt 5000 ms later.
     */
    private fun getLocation() {
        try {
            lifecycleActivity!!.setPreference("latitude", location.latitude.toString())
            lifecycleActivity!!.setPreference("longitude", location.longitude.toString())
            // getCompleteAddressString returns an empty string on failure, so the null check never
            // skips the write and address can become empty.
            val addresss = getCompleteAddressString(location.latitude, location.longitude)
            if (addresss != null)
                lifecycleActivity!!.setPreference(
                    "address",
                    addresss
                )

            // The picker is closed only if still showing; the progress dialog is always dismissed.
            if (alertdialog.isShowing)
                alertdialog.dismiss()
            dialog.dismiss()
            startActivity(Intent(lifecycleActivity, MapPlaceActivity::class.java))

        } catch (e: Exception) {
            // location not available yet, retry later: one retry at a time, while the view lasts
            locationRetry.removeCallbacksAndMessages(null)
            locationRetry.postDelayed({
                getLocation()
            }, 5000)
        }
    }

    /**
     * Only a non-null prediction updates the stored address.
     */
    override fun onItemSelected(selectedPlace: AutocompletePrediction?) {
        if (selectedPlace != null) logAutocomplete(selectedPlace)
    }

    override fun onSearch(address: String, predictions: MutableList<AutocompletePrediction>) {
    }

    override fun onTextClear() {
    }

    /**
     * Stores the chosen place's coordinates, then opens MapPlaceActivity; the header shows the
     * address preference, which logAutocomplete sets from the prediction text.
     */
    override fun onPlaceLoad(place: Place) {
        lifecycleActivity!!.setPreference("latitude", place.latLng?.latitude.toString())
        lifecycleActivity!!.setPreference("longitude", place.latLng?.longitude.toString())
        view?.findViewById<TextView>(R.id.txtLocation)?.text =  lifecycleActivity?.getPreferenceString("address")
        startActivity(Intent(lifecycleActivity, MapPlaceActivity::class.java))
        if(alertdialog.isShowing)
            alertdialog.dismiss()
    }

    /**
     * Saves only the prediction's primary text as the address and mirrors it into the header.
     */
    private fun logAutocomplete(selectedPrediction: AutocompletePrediction) {
        lifecycleActivity?.setPreference("address",selectedPrediction.getPrimaryText(null).toString())
        view?.findViewById<TextView>(R.id.txtLocation)?.text =  lifecycleActivity?.getPreferenceString("address")
    }

    override fun locationOn() {
        Log.e("locatiojn on","on")
    }

    /**
     * Keeps the newest fix for getLocation; a null argument throws at the !! here.
     */
    override fun currentLocation(location: Location?) {
        this.location = location!!
    }

    override fun locationCancelled() {
    }

    /**
     * Location updates stop whenever the fragment pauses; the startLocation calls in onViewCreated
     * and the dialog are what begin them again.
     */
    override fun onPause() {
        super.onPause()
        easyWayLocation.endUpdates()
    }

    /**
     * Builds a fragment with two strings stored under ARG_PARAM1 and ARG_PARAM2.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HomeFragment().apply {
                arguments = Bundle().apply {
                    putString("ARG_PARAM1", param1)
                    putString("ARG_PARAM2", param2)
                }
            }
    }


    /**
     * Shows the progress dialog, then fetches restaurants for the offer from offset 0 at the
     * stored coordinates and passes them to offerRestaurantUpdate on the main thread.
     */
    fun getOfferRestaurant(offer: HomeModel.Offer) {
        dialog?.show()
        CoroutineScope(Dispatchers.IO).launch {
            val jsonObject = JsonObject().apply {
                addProperty("user_id", lifecycleActivity?.getPreferenceString("userId"))
                addProperty("offset", "0")
                addProperty("offer_id", offer.id)
               addProperty("user_latitude", lifecycleActivity?.getPreferenceString("latitude"))
                addProperty("user_longitude", lifecycleActivity?.getPreferenceString("longitude"))
            }
            val offerRes = RetrofitFactory.service.getOfferRes(
               jsonObject , RetrofitFactory.credentials
            )
            val result = safeApiCall(offerRes)
            withContext(Dispatchers.Main){
                offerRestaurantUpdate(result, this@HomeFragment)
            }
        }
    }

   /**
    * Shows the progress dialog and fetches the user's saved addresses; updateAddressList receives
    * the response together with this fragment and the view.
    */
   private fun getAddressList(view: View) {
       dialog.show();
        CoroutineScope(Dispatchers.IO).launch {
            val jsonObject = JsonObject().apply {
                addProperty("user_id", lifecycleActivity!!.getPreferenceString("userId"));
            }
            val getAddressList = RetrofitFactory.service.getAddressListAsync(jsonObject, RetrofitFactory.credentials);
            val result = safeApiCall(getAddressList)
            withContext(Dispatchers.Main) {
                updateAddressList(this@HomeFragment, result, view)
            }
        }
    }
    /**
     * Requests banners for the stored coordinates on the IO dispatcher and hands them to
     * updateBanners on the main thread.
     */
    private fun getBanners() {
         CoroutineScope(Dispatchers.IO).launch {
            val jsonObject = JsonObject().apply {
                addProperty("user_latitude", lifecycleActivity?.getPreferenceString("latitude"))
                addProperty("user_longitude", lifecycleActivity?.getPreferenceString("longitude"))
            }
            val banners = RetrofitFactory.service.getBanners(jsonObject, RetrofitFactory.credentials);
            val result = safeApiCall(banners);
            withContext(Dispatchers.Main){
                updateBanners(this@HomeFragment, result);
            }
        }
    }
}
