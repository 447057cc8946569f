/*
 * Shows a restaurant's about page: its description, distance, today's hours, the full week of
 * hours, food types, and a map with the restaurant and the user's saved location. newInstance
 * packs every value into the arguments bundle. onViewCreated reads them back, fills the views and
 * adapters, and copies the coordinates and logo into fields before asking the map fragment for its
 * map. When the map is ready, onMapReady reads those fields and fits the camera to both points. It
 * then downloads the logo on an IO thread and draws it into a marker view, which
 * createDrawableFromView turns into a bitmap icon.
 */
package com.zalnevan

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.os.StrictMode
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.meldeto.FoodTypeAdapter
import com.meldeto.TimingsAdapter
import com.eldevio.getPreferenceString
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.galdavo.R
import com.utils.CircleImageView
import java.net.URL
import kotlinx.android.synthetic.main.fragment_rest_about.view.*

class RestAboutFragment : Fragment(), OnMapReadyCallback {

    // Bundle keys shared by newInstance and onViewCreated; changing a key on only one side makes
    // the read return null.
    companion object {
        private const val ABOUT_RESTAURANT = "aboutRest"
        private const val Latitude = "lat"
        private const val Longitude = "longi"
        private const val LOGO = "logo"
        private const val AWAY = "away"
        private const val OPENING_HOURS_ALL = "openingHoursall"
        private const val OPENING_HOURS = "openingHours"
        private const val FOOD_TYPES = "foodTypes"

        /**
         * Builds the fragment with all its data in the arguments, so the values survive when the
         * system recreates it; the from value is stored under AWAY and later shown as the distance
         * text.
         */
        @JvmStatic
        fun newInstance(aboutRest: String, foodTypes: ArrayList<String>, openingHoursall: ArrayList<String>, latitude: String, longitude: String, logo: String, from: String, openingHour: ArrayList<String>) =
                RestAboutFragment().apply {
                    arguments = Bundle().apply {
                        putString(ABOUT_RESTAURANT, aboutRest)
                        putString(Latitude, latitude)
                        putString(Longitude, longitude)
                        putString(LOGO, logo)
                        putString(AWAY, from)
                        putStringArrayList(FOOD_TYPES, foodTypes)
                        putStringArrayList(OPENING_HOURS_ALL, openingHoursall)
                        putStringArrayList(OPENING_HOURS, openingHour)
                    }
                }
    }


    // These stay empty until onViewCreated copies them from the arguments; onMapReady adds no
    // markers while latitude is still empty.
    var latitude = ""
    var longitude = ""
    var logo: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rest_about, container, false)
    }

    // Every step runs only when arguments exist; without them the fields stay empty and the map is
    // never requested.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // The double-bang reads throw if a key is absent; they run before getMapAsync so the
            // callback finds the coordinates and logo already set.
            latitude = it.getString(Latitude)!!
            longitude = it.getString(Longitude)!!
            logo = it.getString(LOGO)!!
            val mapFragment = childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
            mapFragment.getMapAsync(this)

            // Tapping today's label toggles the week list and swaps the arrow icon to match the
            // new state.
            view.labelToday.setOnClickListener {

                if (view.expandable_layout.isExpanded) {
                    view.labelToday.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_expand_more_black_24dp, 0, 0, 0)
                    view.expandable_layout.collapse()
                } else {
                    view.labelToday.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_expand_less_black_24dp, 0, 0, 0)
                    view.expandable_layout.expand()
                }
            }

            // An empty or missing list throws inside this block and is only logged, leaving the
            // label as inflated.
            try {
                val timing = it.getStringArrayList(OPENING_HOURS)!!
                // For example, an entry containing "Closed" becomes " (Today) - " followed by the
                // entry in red, while "10:00 - 22:00" becomes " Today 10:00 - 22:00".
                if (timing[0].contains("Closed")) {
                    val color = "#EE0000"
                    val text1 = "<font color='$color'>${timing[0]}</font>"

                    view.labelToday.text = Html.fromHtml(" (Today) - $text1")

                } else {
                    view.labelToday.text = " Today ${timing[0]}"
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            val timingsAdapter = TimingsAdapter()
            view.rcvTimings.adapter = timingsAdapter

            val distance = it.getString(AWAY)
            view.txtDistance.text = distance

            // A null week list leaves the timings adapter empty.
            val timings = it.getStringArrayList(OPENING_HOURS_ALL)
            timings?.let { it1 -> timingsAdapter.addAll(it1) }


            val foodTypeAdapter = FoodTypeAdapter()
            view.rcvFoodTypes.adapter = foodTypeAdapter

            val aboutResta = it.getString(ABOUT_RESTAURANT)
            view.txtRestDescription.text = aboutResta

            val foodTypes = it.getStringArrayList(FOOD_TYPES)
            // The food type section is hidden when the list is null or empty, so no blank header
            // shows.
            if (!foodTypes.isNullOrEmpty()) {
                view.food_type.visibility = View.VISIBLE
                foodTypes?.let { it1 -> foodTypeAdapter.addAll(it1) }
            } else {
                view.food_type.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Returns the scroll view to the top each time the fragment resumes; before the view
        // exists the safe calls do nothing.
        view?.findViewById<NestedScrollView>(R.id.nestedScroll)?.smoothScrollTo(0, 0)
    }


    override fun onMapReady(googleMap: GoogleMap?) {
        val builder = LatLngBounds.Builder()

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a rawresource file.
            googleMap!!.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            activity, R.raw.style_json
                    )
            )

        } catch (e: Resources.NotFoundException) {
            // Keep the default map style when the style resource is missing
        }

        // The markers wait in the fragment's scope for the logo, which loads off the main thread.
        if (!latitude.isNullOrEmpty()) lifecycleScope.launch {
            // The marker layout is inflated without a parent, which is why createDrawableFromView
            // assigns it layout params before measuring.
            val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view1: View = inflater.inflate(R.layout.layout_marker_small_size, null)
            // Permits any stray disk or network access on the main thread
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)

            builder.include(LatLng(latitude.toDouble(), longitude.toDouble()))
            builder.include(LatLng(activity!!.getPreferenceString("latitude").toDouble(), activity!!.getPreferenceString("longitude").toDouble()))
            //set map bounds
            try {
                // Zero padding puts the two points at the map's edges; any exception here, such as
                // the map not yet having a size, is dropped and the camera stays where it was.
                val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 0)
                googleMap?.moveCamera(cu)

            } catch (e: Exception) {
            }


            val img = view1.findViewById(R.id.imageView2) as ImageView
            // This circular view receives the downloaded logo, which then appears in the marker
            // icon.
            val img1 = view1.findViewById(R.id.img_map) as CircleImageView


            // The logo is downloaded and decoded on IO, its stream closed; one that cannot be
            // had or read leaves the layout's image.
            try {
                val url = URL(logo)
                // withContext suspends the coroutine and resumes it on the main thread, so
                // setImageBitmap runs on the UI thread.
                val bmp: Bitmap = withContext(Dispatchers.IO) { url.openStream().use { BitmapFactory.decodeStream(it) } }
                img1.setImageBitmap(bmp)
            } catch (e: Exception) {
            }


            // The icon is drawn only now, after the logo has been set, so the marker shows it; the
            // marker sits at the restaurant's coordinates with an empty title.
            val markerA = MarkerOptions()
                    .title("")
                    .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                    createDrawableFromView(
                                            activity,
                                            view1
                                    )
                            )
                    ).position(LatLng(latitude.toDouble(), longitude.toDouble())).zIndex(0f)

            googleMap?.addMarker(markerA)

            // The user's marker uses the default icon, is titled with the saved address, and is
            // placed at the saved coordinates, which are read a second time here.
            val markerD = MarkerOptions()
                    .title(activity!!.getPreferenceString("address"))
                    .position(LatLng(activity!!.getPreferenceString("latitude").toDouble(), activity!!.getPreferenceString("longitude").toDouble())).zIndex(0f)



            googleMap?.addMarker(markerD)
        }

    }


    // Renders a view that has no parent to a bitmap at its natural size: it applies wrap-content
    // params, runs an unspecified measure pass, then lays out and draws onto a canvas backed by an
    // ARGB_8888 bitmap.
    fun createDrawableFromView(context: Context?, view: View): Bitmap {
        view.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // A view that measures zero wide or high makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Layout must come after measuring and before drawing; a view with no bounds draws nothing
        // onto the canvas.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        return bitmap
    }
}
