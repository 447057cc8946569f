/*
 * Shows the restaurants that match the user's saved search filters as picture markers on a Google
 * map next to a list. It lets the user center on their own location, open the filter screen, mark
 * a favorite and open a restaurant from its marker. onViewCreated asks for the map; onMapReady
 * sets it up and calls getFilterList. getFilterList builds a JSON request from stored preferences,
 * sends it on the IO dispatcher and, back on the main thread, fills resList and the adapter, adds
 * one marker per located restaurant and fits the camera to them. The click handlers later find a
 * restaurant in resList by matching the marker title to the restaurant name, and the fragment
 * stays registered with EventBus so MapClassPosition events can move the camera.
 */
package com.zalnevan

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.meldeto.RestaurantMapAdapter
import com.talteRex.RetrofitFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.galdavo.R
import com.galdavo.SearchFilterActivity
import com.models.MapClassPosition
import com.models.RestaurantClickEvent
import com.models.SearchModel.Restaurant
import com.utils.AlertUtil
import com.utils.CircleImageView
import com.utils.DiatryTypPreference
import com.utils.FoodTypPreference
import com.utils.ProgressDialog

import kotlinx.android.synthetic.main.fragment_search_map.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The fragment is its own map-ready, marker-click and info-window-click listener; onMapReady
 * registers it for the two map callbacks.
 */
class SearchMapFragment : Fragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {

    private var param1: String? = null
    /**
     * Holds the SupportMapFragment's root view, captured in onViewCreated before the map is
     * requested.
     */
    var mapView: View? = null
    /**
     * Assigned only in onMapReady; reading it earlier throws UninitializedPropertyAccessException,
     * which is why setposition checks isInitialized and the my-location tap is wrapped in a catch.
     */
    lateinit var googleMap: GoogleMap
    /**
     * Built on first access with the hosting activity, so it is null if that first access happens
     * while the fragment is detached; the item callback hands the restaurant id and list position
     * straight to setFavApi.
     */
    internal val resAdapter by lazy {
        activity?.let { RestaurantMapAdapter(it) { a, b -> setFavApi(a, b) } }

    }
    /**
     * Replaced by every successful filter response and read by both marker click handlers to turn
     * a marker title back into a restaurant.
     */
    lateinit var resList: ArrayList<Restaurant>
    val dialog by lazy { activity?.let { ProgressDialog(it) } }
    var text: String = ""


    /**
     * Registering here and unregistering in onDestroy keeps the fragment subscribed for its whole
     * lifetime, including while its view does not exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * googleMap is set only in onMapReady, so an event that arrives earlier moves nothing.
     */
    @Subscribe
    fun setposition(model: MapClassPosition) {
        if (!::googleMap.isInitialized) return
        // Zoom 14 is the same level the my-location button uses.
        googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        model.latlong,
                        14f
                )
        )

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both the toolbar navigation and the list button just go back through the activity, and the
     * filter button starts SearchFilterActivity; getFilterList is called only from onMapReady, so
     * new filters are read when the map is set up again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar)
                .setNavigationOnClickListener {
                    activity?.onBackPressed()
                }
        view.btnList.setOnClickListener {
            activity?.onBackPressed()
        }
        view.btnFilter.setOnClickListener {
            startActivity(Intent(view.context, SearchFilterActivity::class.java))
        }
        // The adapter is attached while still empty; rows arrive when the filter response calls
        // addAll.
        view.rcvRestaurants.adapter = resAdapter
        // myLocation has no value until the location layer is on and has a fix; any exception from
        // that, or from googleMap not being set yet, is caught, and the tap then does nothing.
        view.my_location.setOnClickListener {
            try {
                googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                LatLng(googleMap.myLocation.latitude, googleMap.myLocation.longitude),
                                14f
                        )
                )
            } catch (e: Exception) {

            }
        }

        // The map is a child fragment from the layout; the cast fails if that id does not hold a
        // SupportMapFragment, and getMapAsync calls onMapReady later on the main thread.
        val mapFragment =
                childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        mapView = mapFragment.view
        mapFragment.getMapAsync(this)
    }

    /**
     * The whole setup sits in one try, so if loading the style resource throws
     * Resources.NotFoundException, getFilterList on the last line is skipped and the map shows no
     * restaurants.
     */
    override fun onMapReady(p0: GoogleMap?) {

        try {
            googleMap = p0!!
            googleMap.setOnMarkerClickListener(this)
            googleMap.setOnInfoWindowClickListener(this)
            try {
                // Setting this throws SecurityException without location permission; it is caught
                // so the map still works, only without the location layer.
                googleMap.isMyLocationEnabled = true
            } catch (e: SecurityException) {

            }
            googleMap.uiSettings.isZoomControlsEnabled = true
            googleMap.uiSettings.isMyLocationButtonEnabled = true
            googleMap.uiSettings.isRotateGesturesEnabled = true
            p0.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity as Context?, R.raw.style_json))
            // The request is sent only once the map exists, so the response handler can draw on
            // googleMap.
            getFilterList()

        } catch (e: Resources.NotFoundException) {
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_map, container, false)
    }

    companion object {
        private const val ARG_PARAM1 = "param1"

        @JvmStatic
        fun newInstance(param1: String) =
            SearchMapFragment()
    }

    /**
     * Builds the search request from stored preferences: ids of the favorites from the two type
     * preference helpers, user id, search text, price range, user coordinates and one sort flag
     * set. It then posts it and draws the result.
     */
    private fun getFilterList() {
        val mainObject = JsonObject()
        val dishJSONArray = JsonArray()
        val food_TypJSONArray = JsonArray()
        val diaterPref = DiatryTypPreference()
        val foodTypPref = FoodTypPreference()
        // Both lists are null when the fragment is detached, leaving the JSON arrays empty.
        val dieatryty = activity?.let { diaterPref.getFavorites(it) };
        val foodTyp = activity?.let { foodTypPref.getFavorites(it) };

        dieatryty?.forEach {
            // Each id goes through toInt, so the arrays hold JSON integers rather than strings.
            dishJSONArray.add(it?.id!!.toInt())
        }
        foodTyp?.forEach {
            food_TypJSONArray.add(it?.id!!.toInt())
        }
        // Gson writes a null value as JSON null, so a detached fragment sends null for each of
        // these six fields.
        mainObject.addProperty("user_id", activity?.let { getPreferenceString(it, "userId") })
        mainObject.addProperty("search_text", activity?.let { getPreferenceString(it, "searched") })
        mainObject.addProperty("min_price", activity?.let { getPreferenceString(it, "min_value") })
        mainObject.addProperty("max_price", activity?.let { getPreferenceString(it, "max_value") })
        mainObject.addProperty("user_latitude", activity?.let { getPreferenceString(it, "latitude") })
        mainObject.addProperty("user_longitude", activity?.let { getPreferenceString(it, "longitude") })
        mainObject.add("dietary_type", dishJSONArray);
        mainObject.add("food_type", food_TypJSONArray);
        // A sort id of "1" to "5" sends exactly one non-zero flag: "1" popularity, "2" rating, "3"
        // deliverytime, "4" cost "1" and "5" cost "2". A null or empty id sends all five as "0".
        // Any other non-empty id, such as "6", matches no branch and omits all five keys.
        var sortid = activity?.let { getPreferenceString(it, "sort_id") }
        if (sortid != null && sortid.isNotEmpty()) {
            when (sortid) {
                "1" -> {
                    mainObject.addProperty("popularity", "1")
                    mainObject.addProperty("fav", "0")
                    mainObject.addProperty("rating", "0")
                    mainObject.addProperty("deliverytime", "0")
                    mainObject.addProperty("cost", "0")
                }
                "2" -> {
                    mainObject.addProperty("popularity", "0")
                    mainObject.addProperty("fav", "0")
                    mainObject.addProperty("rating", "1")
                    mainObject.addProperty("deliverytime", "0")
                    mainObject.addProperty("cost", "0")
                }
                "3" -> {
                    mainObject.addProperty("popularity", "0")
                    mainObject.addProperty("fav", "0")
                    mainObject.addProperty("rating", "0")
                    mainObject.addProperty("deliverytime", "1")
                    mainObject.addProperty("cost", "0")
                }
                "4" -> {
                    mainObject.addProperty("popularity", "0")
                    mainObject.addProperty("fav", "0")
                    mainObject.addProperty("rating", "0")
                    mainObject.addProperty("deliverytime", "0")
                    mainObject.addProperty("cost", "1")
                }
                "5" -> {
                    mainObject.addProperty("popularity", "0")
                    mainObject.addProperty("fav", "0")
                    mainObject.addProperty("rating", "0")
                    mainObject.addProperty("deliverytime", "0")
                    mainObject.addProperty("cost", "2")
                }
            }

        } else {
            mainObject.addProperty("popularity", "0")
            mainObject.addProperty("fav", "0")
            mainObject.addProperty("rating", "0")
            mainObject.addProperty("deliverytime", "0")
            mainObject.addProperty("cost", "0")
        }

        // The call runs on the IO dispatcher; the result is handled on Main because the map and
        // adapter must be touched on the UI thread.
        CoroutineScope(Dispatchers.IO).launch {

            val getReginse = safeApiCall(
                RetrofitFactory.service.filterList(
                        mainObject, RetrofitFactory.credentials
                )
            )

            withContext(Dispatchers.Main) {
                when (getReginse) {
                    is ApiResult.Success -> {
                        // A missing data object or restaurant list becomes an empty list, and the
                        // isNotEmpty check below then leaves the current markers and adapter rows
                        // untouched.
                        resList = getReginse.data?.data?.restaurant ?: ArrayList()
                        // Replaces the main thread's StrictMode policy with one that permits
                        // everything, from here on for the rest of that thread's life and not just
                        // for this block.
                        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
                        StrictMode.setThreadPolicy(policy)
                        try {
                            if (resList.isNotEmpty()) {
                                // Old markers are removed before the new ones are added, so
                                // markers from an earlier response do not stay on the map.
                                googleMap.clear()
                                resAdapter!!.addAll(resList)
                                // Only restaurants with a non-empty latitude are included, and
                                // their longitude is read with !!. If none have a latitude,
                                // build() throws IllegalStateException, the catch below takes it
                                // and the camera does not move.
                                val builder: LatLngBounds.Builder = LatLngBounds.Builder()
                                for (rs: Restaurant in resList) {
                                    if (!rs.latitude.isNullOrEmpty()) {
                                        // A new marker view is inflated for each restaurant, so
                                        // the image callbacks, which may finish in any order, each
                                        // draw into their own view.
                                        val inflater =
                                                activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                        val markerView =
                                                inflater.inflate(R.layout.layout_marker_small_size, null)
                                        // Coordinates go into the bounds right away rather than in
                                        // the image callback, so the camera fit below does not
                                        // wait for any image.
                                        builder.include(
                                                LatLng(
                                                        rs.latitude!!.toDouble(),
                                                        rs.longitude!!.toDouble()
                                                )
                                        )

                                        val imgMap = markerView.findViewById<CircleImageView>(R.id.img_map)
                                        try {
                                            // Glide.with(activity) ties the request to the
                                            // activity's lifecycle, and the placeholder shows
                                            // while the image loads.
                                            Glide.with(activity!!)
                                                    .asBitmap().placeholder(R.drawable.icon_restaurantlogo)
                                                    .load(rs.banner_image).into(object : SimpleTarget<Bitmap>() {
                                                        // The marker is added in this callback, so it
                                                        // appears once the bitmap has loaded (or failed,
                                                        // below), not while the loop runs.
                                                        override fun onResourceReady(
                                                                resource: Bitmap,
                                                                transition: Transition<in Bitmap>?
                                                        ) {
                                                            imgMap.setImageBitmap(resource);
                                                            // The marker title is the restaurant name, which is
                                                            // the key both click handlers use to find the
                                                            // restaurant again.
                                                            var marker: MarkerOptions = MarkerOptions()
                                                                    .title(rs.name)
                                                                    .position(
                                                                            LatLng(
                                                                                    rs.latitude!!.toDouble(),
                                                                                    rs.longitude!!.toDouble()
                                                                            )
                                                                    )
                                                            // createDrawableFromView renders the marker view,
                                                            // with the loaded image in it, into the bitmap used
                                                            // as the icon; the snippet carries the cost line
                                                            // shown in the info window.
                                                            googleMap.addMarker(
                                                                    marker
                                                                            .icon(
                                                                                    BitmapDescriptorFactory
                                                                                            .fromBitmap(
                                                                                                    createDrawableFromView(
                                                                                                            activity, markerView
                                                                                                    )
                                                                                            )
                                                                            )
                                                                            .snippet("cost for two : " + rs.cost_for_two)
                                                                            .zIndex(0.0f)
                                                            );
                                                        }

                                                        // A restaurant without a picture that loads
                                                        // is marked with the placeholder logo.
                                                        override fun onLoadFailed(errorDrawable: Drawable?) {
                                                            // The placeholder logo is decoded into a bitmap and
                                                            // sent through the success path, so a failed image
                                                            // still yields a marker.
                                                            onResourceReady(BitmapFactory.decodeResource(imgMap.resources, R.drawable.icon_restaurantlogo), null)
                                                        }
                                                    })
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }


                                    }
                                }
                                // Set again on every non-empty response. Because getInfoWindow
                                // returns a complete view, the map uses it as the whole window and
                                // does not call getInfoContents.
                                googleMap.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                                    override fun getInfoWindow(arg0: Marker?): View? {

                                        val v: View = layoutInflater.inflate(R.layout.custom_marker, null)

                                        val title = v.findViewById<TextView>(R.id.txt_res_title);
                                        val desc = v.findViewById<TextView>(R.id.txt_eta_time);
                                        val details = v.findViewById<TextView>(R.id.txt_view_details);

                                        // Title and snippet come from the marker itself, so the
                                        // window shows the restaurant name and its "cost for two"
                                        // line.
                                        title.text = arg0!!.title
                                        desc.text = arg0.snippet

                                        details.text = "View Details"
                                        return v
                                    }

                                    override fun getInfoContents(marker: Marker): View? {
                                        return null
                                    }


                                })

                                // Padding 0 fits the bounds of all included restaurants edge to
                                // edge in the map view.
                                val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(
                                        builder.build(), 0
                                )
                                googleMap.moveCamera(cu)
                            }
                        } catch (e: Exception) {

                        }


                    }
                    is ApiResult.ApiError -> {
                    }
                    is ApiResult.Error -> {
                        getReginse.exception.printStackTrace()
                    }
                }

            }

        }
    }

    /**
     * Sets wrap-content layout params, measures the view at its natural size, creates an ARGB_8888
     * bitmap of that size and draws the view into it; a view that measures to zero width or height
     * makes createBitmap throw IllegalArgumentException.
     */
    fun createDrawableFromView(context: Context?, view: View): Bitmap {
        view.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // Unconstrained measure so the marker view takes its natural size
        view.measure(0, 0)
        val bitmap = Bitmap.createBitmap(
                view.measuredWidth,
                view.measuredHeight,
                Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Layout has to come after measure and before draw; otherwise the children have no
        // positions and draw nothing onto the canvas.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Sends the stored user id and the restaurant id on the IO dispatcher. On success it passes
     * the list position to the adapter's upateFav; on an API error it shows the error message in
     * an alert if the fragment is still attached.
     */
    internal fun setFavApi(id: String, position: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            val mainObject = JsonObject()
            mainObject.addProperty(
                    "customer_id",
                    activity?.let { getPreferenceString(it, "userId") }
            )
            mainObject.addProperty("restaurant_id", id)
            val getReginse = safeApiCall(
                RetrofitFactory.service.addFav(
                        mainObject,
                        RetrofitFactory.credentials
                )
            );
            withContext(Dispatchers.Main) {
                when (getReginse) {
                    is ApiResult.Success -> {

                        resAdapter!!.upateFav(position)

                    }
                    is ApiResult.ApiError -> {
                        activity?.let {
                            AlertUtil.showAlert(it, getReginse.error.message)
                        }
                    }
                    is ApiResult.Error -> {
                        getReginse.exception.printStackTrace()
                    }
                }

            }

        }


    }

    /**
     * Returning true consumes the click, so the map skips its default behavior of centering the
     * camera and opening the window; the handler opens it itself and scrolls the list to the
     * matched restaurant.
     */
    override fun onMarkerClick(p0: Marker?): Boolean {
        var resname = p0?.title;
        var postion = 0
        // The loop keeps the last restaurant whose name equals the title. An empty list gives the
        // range 0..-1 and the loop does not run. With no match the position stays 0 and the list
        // scrolls to its first row.
        for (i in 0..resList!!.size.minus(1)) {
            if (resList?.get(i)!!.name.equals(resname)) {
                postion = i;
            }
        }
        p0!!.showInfoWindow(); //To show info window of selected marker if already hidden
        Log.e("postion", postion.toString())
        view!!.rcvRestaurants.scrollToPosition(postion)
        return true
    }

    /**
     * Resolves the marker to a restaurant id the same way as onMarkerClick, with the last name
     * match winning. With no match the id stays empty and is still posted.
     */
    override fun onInfoWindowClick(p0: Marker?) {
        var resname = p0?.title;
        var resId = "";
        for (i in 0..resList.size.minus(1)) {
            if (resList?.get(i)!!.name.equals(resname)) {
                resId = resList.get(i).id
            }
        }
        // Posts a RestaurantClickEvent with the id and the "RestMenu" value for any EventBus
        // subscriber.
        EventBus.getDefault().post(RestaurantClickEvent(resId, "RestMenu"))
    }
}
