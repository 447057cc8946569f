/*
 * Lets the user pick a point on a map and saves its coordinates and address as preferences.
 * onCreate starts the location helper and requests the map; onMapReady styles the map and centres
 * it on the stored add_latitude and add_longitude. After every camera move it records the centre
 * and reverse-geocodes it into an address. Location fixes arrive between onResume and onPause and
 * feed the my-location button, while a place picked in the search dialog moves the camera, which
 * refreshes the stored fields. The confirm button writes the three fields back under the same keys
 * and closes the screen.
 */
package com.galdavo

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.easywaylocation.EasyWayLocation
import com.example.easywaylocation.Listener
import com.eldevio.getPreferenceString
import com.eldevio.setPreference
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.material.button.MaterialButton
import com.jesualex.autocompletelocation.AutocompleteLocation
import com.jesualex.autocompletelocation.AutocompleteLocationListener
import com.jesualex.autocompletelocation.OnPlaceLoadListener
import com.jesualex.autocompletelocation.OnSearchListener
import com.jesualex.autocompletelocation.PlaceUtils
import java.util.Locale

/**
 * The activity is itself the callback for the map, autocomplete, search, place-load and location
 * events, so it passes `this` to each API that needs one.
 */
class AddMapPlaceActivity : AppCompatActivity(), OnMapReadyCallback, AutocompleteLocationListener, OnSearchListener, OnPlaceLoadListener, Listener {

    /**
     * Latitude, longitude and address hold the last camera-idle centre; they stay 0.0 and empty
     * until the first idle event, and confirm saves whatever they hold then.
     */
    var latitude = 0.0
    var longitude = 0.0
    var address = ""

    /**
     * Null until onMapReady runs, so later callers reach the map through safe calls.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Set only by currentLocation; moveCameraToLocation checks isInitialized before reading it.
     */
    lateinit var location:Location

    /**
     * Passing null to getPrimaryText returns the prediction's main text with no highlight styling.
     */
    private fun logAutocomplete(selectedPrediction: AutocompletePrediction) {
        findViewById<TextView>(R.id.txt_address).setText(
            "" + selectedPrediction.getPrimaryText(
                null
            )
        )
    }

    override fun onTextClear() {
    }

    /**
     * A selection only changes the shown text; the coordinates change later, when onPlaceLoad
     * moves the camera.
     */
    override fun onItemSelected(selectedPlace: AutocompletePrediction?) {
        if (selectedPlace != null) {
            logAutocomplete(selectedPlace)
        }
    }

    override fun onSearch(address: String?, predictions: MutableList<out AutocompletePrediction>?) {

    }

    lateinit var easyWayLocation: EasyWayLocation
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_place)

        // This activity is also the listener, so each fix reaches currentLocation.
        easyWayLocation = EasyWayLocation(this,false,this)
        (supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment)
            .getMapAsync(this)
        findViewById<MaterialButton>(R.id.btn_confirm).setOnClickListener {

            // Values are saved as strings under the same keys onMapReady reads, so the next
            // opening starts at the last confirmed point.
            setPreference(this@AddMapPlaceActivity, "add_latitude", latitude.toString())
            setPreference(this@AddMapPlaceActivity, "add_longitude", longitude.toString())
            setPreference(this@AddMapPlaceActivity, "add_address", address)
            finish()
        }
        findViewById<ImageView>(R.id.my_location).setOnClickListener {
            moveCameraToLocation()
        }
        findViewById<TextView>(R.id.txt_change).setOnClickListener {
            showDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // Updates are started here and ended in onPause, so they run only while the screen is in
        // the foreground.
        easyWayLocation.startLocation()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        try { // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    this, R.raw.style_json
                )
            )
        } catch (e: Resources.NotFoundException) {
        }
        // Once stored in the field, the map can be moved by moveCameraToLocation and onPlaceLoad.
        googleMap.apply {
            this@AddMapPlaceActivity.googleMap = this
        }

        // Stored strings such as "12.97" and "77.59" are parsed to doubles and the camera animates
        // there at zoom 14.
        googleMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                getPreferenceString(
                    this@AddMapPlaceActivity,
                    "add_latitude"
                ).toDouble(), getPreferenceString(
                    this@AddMapPlaceActivity,
                    "add_longitude"
                ).toDouble()
            ), 14.0f
            )
        )

        // Fires after every camera movement, including the animations from the my-location button,
        // the dialog and place loading, so the saved fields always follow the map centre.
        googleMap.setOnCameraIdleListener {
            val markerOptions = MarkerOptions()
            markerOptions.position(googleMap.cameraPosition.target)
            markerOptions.title(
                "" + googleMap.cameraPosition.target.latitude +
                        " : " + googleMap.cameraPosition.target.longitude
            )

            latitude = googleMap.cameraPosition.target.latitude
            longitude = googleMap.cameraPosition.target.longitude

            // The stored address and the displayed text each come from their own geocoder call on
            // the same target.
            address = getCompleteAddressString(
                googleMap.cameraPosition.target.latitude, googleMap.cameraPosition.target.longitude
            )

            findViewById<TextView>(R.id.txt_address).text = getCompleteAddressString(
                googleMap.cameraPosition.target.latitude, googleMap.cameraPosition.target.longitude
            )
        }
    }

    /**
     * Asks for at most one result and joins all of its address lines, each followed by a newline;
     * lines "A" and "B" give "A\nB\n", and a null result leaves the empty string.
     */
    fun getCompleteAddressString(LATITUDE: Double, LONGITUDE: Double): String {
        var strAdd = ""
        val geocoder = Geocoder(this, Locale.getDefault())
        try {
            val addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1)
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

    lateinit var alertdialog:Dialog
    /**
     * Builds a new dialog on each call and stores it in alertdialog, which onPlaceLoad later reads
     * to dismiss it.
     */
    fun showDialog(){
        alertdialog = Dialog(this, android.R.style.ThemeOverlay_Material_Light)
        alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertdialog.setCancelable(true)
        alertdialog.setCanceledOnTouchOutside(true)
        alertdialog.setContentView(R.layout.autocomplete_layout)
        val window = alertdialog.getWindow()
        if (window != null) {
            // Asks for the keyboard to be shown when the dialog window takes focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        val txtCurrentLocation = alertdialog.findViewById<View>(R.id.txt_current_location) as TextView
        val autoCompleteEditText = alertdialog.findViewById<View>(R.id.autocomplete_location) as AutocompleteLocation
        txtCurrentLocation.setOnClickListener {
            alertdialog.dismiss()
            // Dismissing first lets the map be seen while the camera animates to the last fix.
            moveCameraToLocation()
        }
        autoCompleteEditText.setAutoCompleteTextListener(this)
        autoCompleteEditText.setOnSearchListener(this)
        autoCompleteEditText.setCountry("In")
        autoCompleteEditText.setPlaceListener(this)
        autoCompleteEditText.setPlaceFields(PlaceUtils.getDefaultFields())
        // Posting the call runs it after the focus change is handled, so the keyboard is requested
        // for an attached, focused field; it runs on both gaining and losing focus.
        autoCompleteEditText.setOnFocusChangeListener(View.OnFocusChangeListener { view, b ->
            autoCompleteEditText.post(Runnable {
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(autoCompleteEditText, InputMethodManager.SHOW_IMPLICIT)
            })
        })
        // Requesting focus triggers the listener above, so the keyboard opens with the dialog.
        autoCompleteEditText.requestFocus()

        val icCancel = alertdialog.findViewById<View>(R.id.ic_cancel) as ImageView
        icCancel.setOnClickListener{
            alertdialog.dismiss()
        }
        alertdialog.show()
    }

    fun moveCameraToLocation(){
        // Before the first location fix arrives, the button has no effect.
        if (this::location.isInitialized) {
            googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        location.latitude,
                        location.longitude
                    )
                    , 14.0f
                )
            )
        }
    }

    /**
     * The dialog is closed first; the camera animation then fires the idle listener, which sets
     * latitude, longitude and address from the place.
     */
    override fun onPlaceLoad(place: Place) {
        if(alertdialog.isShowing){
            alertdialog.dismiss()
        }
        if(googleMap!=null) {
            googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(
                        place.latLng!!.latitude,
                        place.latLng!!.longitude
                    )
                    , 14.0f
                )
            )
        }
    }

    override fun locationOn() {
    }

    /**
     * Each update replaces the previous fix, so the my-location button always uses the latest one.
     */
    override fun currentLocation(location: Location?) {
        this.location = location!!
    }

    override fun locationCancelled() {
    }

    override fun onPause() {
        super.onPause()
        easyWayLocation.endUpdates()
    }

}
