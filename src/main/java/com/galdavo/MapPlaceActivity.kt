/*
 * Lets the user pick a point by panning a map: when the camera comes to rest, its centre becomes
 * the selected latitude and longitude, and reverse geocoding turns it into an address shown on
 * screen. The confirm button writes the selection to preferences and closes the screen. The next
 * visit reads those saved coordinates to place the camera. Location fixes from EasyWayLocation are
 * kept so the my-location button can move the camera to them. A search dialog's chosen place can
 * also move the camera, and every camera move refreshes the selection through the same idle
 * listener.
 */
package com.galdavo

import android.app.Dialog
import android.content.res.Resources
import android.location.Address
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
import com.eldevio.removePreference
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

class MapPlaceActivity : AppCompatActivity(), OnMapReadyCallback, AutocompleteLocationListener,
    OnSearchListener, OnPlaceLoadListener, Listener {
    /**
     * Null until onMapReady runs, so getLocation and onPlaceLoad check it before moving the
     * camera.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Together with longitude and address, holds the current selection; they are set by the camera
     * idle listener and read by the confirm button, staying 0.0 and empty until the first idle.
     */
    var latitude=0.0
    var longitude=0.0
    var address=""
    /**
     * Assigned only in showDialog, which onPlaceLoad relies on having run before it reads
     * isShowing.
     */
    lateinit var alertdialog: Dialog
    lateinit var easyWayLocation: EasyWayLocation
    /**
     * Filled by currentLocation; getLocation tests isInitialized before reading it.
     */
    lateinit var location: Location
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_place)
        easyWayLocation= EasyWayLocation(this,false,this)
        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        findViewById<MaterialButton>(R.id.btn_confirm).setOnClickListener {
            // The three address_* keys are cleared while the picked coordinates and address are
            // written, so these preferences describe only the new point.
            removePreference(this,"address_id")
            removePreference(this,"address_type")
            removePreference(this,"address_type_other")
            setPreference(this,"latitude",latitude.toString())
            setPreference(this,"longitude",longitude.toString())
            setPreference(this,"address",address)
            finish()
        }
        findViewById<ImageView>(R.id.my_location).setOnClickListener {
            getLocation()
        }
        findViewById<TextView>(R.id.txt_change).setOnClickListener {
            showDialog()
        }
        // Fixes then arrive in currentLocation until endUpdates in onPause.
        easyWayLocation.startLocation()
    }

    override fun onResume() {
        super.onResume()
    }
    override fun onMapReady( p0: GoogleMap?) {
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            p0!!.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.style_json))

        } catch (e: Resources.NotFoundException) {

        }
        googleMap=p0
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(getPreferenceString(this,"latitude").toDouble()!!, getPreferenceString(this,"longitude").toDouble()!!), 14.0f));
        // Idle fires after every pan and after animations started by getLocation or onPlaceLoad,
        // so each of those paths ends up updating the selection here.
        googleMap!!.setOnCameraIdleListener {
            val markerOptions = MarkerOptions()
            markerOptions.position(googleMap!!.cameraPosition.target)
            markerOptions.title(googleMap!!.cameraPosition.target.latitude.toString() + " : " + googleMap!!.cameraPosition.target.longitude)
            latitude=googleMap!!.cameraPosition.target.latitude
            longitude=googleMap!!.cameraPosition.target.longitude
            address=getCompleteAddressString(googleMap!!.cameraPosition.target.latitude,googleMap!!.cameraPosition.target.longitude)
            findViewById<TextView>(R.id.txt_address).setText(getCompleteAddressString(googleMap!!.cameraPosition.target.latitude,googleMap!!.cameraPosition.target.longitude))

        }

    }
    /**
     * Requests at most one result and joins its address lines, each followed by a newline, so
     * lines "A" and "B" give "A\nB\n". Any exception is printed and the empty string is returned.
     */
    fun getCompleteAddressString(LATITUDE: Double, LONGITUDE: Double): String {
        var strAdd = ""
        val geocoder = Geocoder(this, Locale.getDefault())
        try {
            val addresses: List<Address>? = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1)
            if (addresses != null) {
                val returnedAddress: Address = addresses[0]
                val strReturnedAddress = StringBuilder("")
                // The range is inclusive, and an index of -1 yields no lines.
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
    fun showDialog(){
        // Each call builds a fresh dialog and replaces the previous reference.
        alertdialog= Dialog(this,android.R.style.ThemeOverlay_Material_Light)
        alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertdialog.setCancelable(true)
        alertdialog.setCanceledOnTouchOutside(true)
        alertdialog.setContentView(R.layout.autocomplete_layout)
        val window: Window? = alertdialog.window
        // Asks for the keyboard to be shown when the dialog window gains focus.
        window?.setSoftInputMode(
                WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_VISIBLE
        )

        val autoCompleteEditText=alertdialog.findViewById<AutocompleteLocation>(R.id.autocomplete_location) as AutocompleteLocation
        (alertdialog.findViewById<TextView>(R.id.txt_current_location) as TextView).setOnClickListener {
            alertdialog.dismiss()
            getLocation()
        }
        // The activity receives item selections, searches and loaded places from the field.
        autoCompleteEditText.setAutoCompleteTextListener(this)
        autoCompleteEditText.setOnSearchListener(this)
        autoCompleteEditText.setCountry("In")
        autoCompleteEditText.setPlaceListener(this)
        autoCompleteEditText.setPlaceFields(PlaceUtils.getDefaultFields())
        autoCompleteEditText.onFocusChangeListener = View.OnFocusChangeListener { v, b ->
            autoCompleteEditText.post {
                val keyboard = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                keyboard.showSoftInput(autoCompleteEditText, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        autoCompleteEditText.requestFocus()
        (alertdialog.findViewById<ImageView>(R.id.ic_cancel) as ImageView).setOnClickListener {
            alertdialog.dismiss()
        }
        alertdialog.show()
    }
    fun getLocation() {
        // Does nothing until both a fix has arrived and the map is ready.
        if (this::location.isInitialized && googleMap!=null) {
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location!!.getLatitude(), location!!.getLongitude()), 14.0f)); }
    }

    override fun onSearch(address: String, predictions: MutableList<AutocompletePrediction>?) {
    }

    override fun onTextClear() {
    }

    override fun onItemSelected(selectedPlace: AutocompletePrediction?) {
        // A null prediction is ignored.
        selectedPlace ?: return

        logAutocomplete(selectedPlace)
    }

    override fun onPlaceLoad(place: Place) {
        if(alertdialog.isShowing)
        alertdialog.dismiss()
        if(googleMap!=null)
        // Once this animation ends, the idle listener replaces the prediction text from
        // logAutocomplete with the geocoded address and updates latitude and longitude.
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(place.latLng!!.latitude,place.latLng!!.longitude), 14.0f));

    }
    private fun logAutocomplete(selectedPrediction: AutocompletePrediction) {
        // Passing null to getPrimaryText returns the text without styling.
        findViewById<TextView>(R.id.txt_address).setText(selectedPrediction.getPrimaryText(null).toString())
    }

    override fun locationCancelled() {
    }

    override fun locationOn() {
    }

    /**
     * Keeps the latest fix, which is read only by getLocation.
     */
    override fun currentLocation(location: Location?) {
        this.location=location!!
    }

    override fun onPause() {
        super.onPause()
        // Stops location updates while the activity is paused.
        easyWayLocation.endUpdates()
    }
}
