/*
 * Lets the user add a new address or edit one passed in through the intent, choosing its point on
 * a map, from the device location or from a place search, then posting the form to the server. The
 * fields latitude and longitude are shared by every path that picks a point (camera idle, GPS
 * button, place load), so the last one to run decides what is saved. The geocoder turns those
 * coordinates into the displayed text. A place search or "current location" tap writes add_*
 * preferences and opens AddMapPlaceActivity, and onResume reads them back only when placePicking
 * is set. The save runs on an IO coroutine and finishes the activity only on ApiResult.Success.
 */
package com.galdavo

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.util.Log
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.talteRex.RetrofitFactory
import com.example.easywaylocation.EasyWayLocation
import com.example.easywaylocation.Listener
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setPreference
import com.eldevio.setTransparentStatusBar
import com.eldevio.showToast
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.gson.JsonObject
import com.jesualex.autocompletelocation.AutocompleteLocation
import com.jesualex.autocompletelocation.AutocompleteLocationListener
import com.jesualex.autocompletelocation.OnPlaceLoadListener
import com.jesualex.autocompletelocation.OnSearchListener
import com.jesualex.autocompletelocation.PlaceUtils
import com.models.AddressListModel
import com.thebrownarrow.permissionhelper.ActivityManagePermission
import com.utils.ProgressDialog
import java.util.Locale
import kotlinx.android.synthetic.main.activity_add_address.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own map, autocomplete, search, place-load and location listener, so every callback
 * below lands on this instance and updates the same fields.
 */
class AddAddressActivity : ActivityManagePermission(), OnMapReadyCallback,
    AutocompleteLocationListener, OnSearchListener, OnPlaceLoadListener,
    Listener {
    /**
     * Filled only by currentLocation; until the first fix arrives, any read throws, which is why
     * each reader either checks isInitialized or sits inside a try.
     */
    lateinit var location: Location
    var knownName = ""
    /**
     * Both stay at 0.0 until a fix, the edited model, a place pick or the first camera idle sets
     * them.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    val dialog: ProgressDialog by lazy { ProgressDialog(this@AddAddressActivity) }
    /**
     * True only until the first onResume, which uses it to run the one-time delayed centring.
     */
    var firstload = true
    private var googleMap: GoogleMap? = null
    lateinit var easyWayLocation: EasyWayLocation
    lateinit var alertdialog: Dialog
    /**
     * Set only in edit mode; in add mode it stays uninitialized, so any access to it throws.
     */
    lateinit var model: AddressListModel.Data
    /**
     * A blank value means add mode and a non-blank one means edit mode, both for the button label
     * and for which request the save button sends.
     */
    var addressId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
        setTransparentStatusBar(this)

        setSupportActionBar(toolbar)

        // Built here so that onResume, which runs after onCreate, can start updates on it.
        easyWayLocation = EasyWayLocation(this@AddAddressActivity, false, this@AddAddressActivity)

        if (intent.hasExtra("EditAddressId")) {
            btnAddAddress.text = getString(R.string.edit_address)
            addressId = intent.getStringExtra("EditAddressId") ?: ""
            // The intent must carry the "model" extra together with EditAddressId, since the cast
            // to a non-null type fails when it is missing.
            model = intent.getSerializableExtra("model") as AddressListModel.Data
            edtFlatNo.setText(model.flat_no)
            txtAddress.text = model.address
            edtLandmark.text = model.landmark.toEditable()
            edtPhone.text = model.contactNumber.toEditable()
            // Server flag: "2" marks the default address and "1" marks any other, matching what
            // addAddress and editAddress send.
            if (model.isDefault() == "2") {
                is_primery.isChecked = true
            }
            // Type codes are "1" home, "2" office and anything else other, so an unknown code such
            // as "5" also opens the Other input.
            if (model.addressType == "1") {
                rbtnHome.isChecked = true
            } else if (model.addressType == "2") {
                rbtnOffice.isChecked = true
            } else {
                rbtnOther.isChecked = true
                inputOther.visibility = View.VISIBLE
                edtOther.visibility = View.VISIBLE
            }
            edtOther.setText(model.otherName)
            // The radio is ticked before the rgType listener is attached, so the type is kept here.
            addressType = model.addressType

            // Seeds the coordinates so that saving without moving the map keeps the stored point.
            latitude = model.latitude.toDouble()
            longitude = model.longitude.toDouble()
        } else {
            // In add mode the GPS button is pressed 2 s after creation, giving the location
            // updates started in onResume time to deliver a first fix.
            Handler().postDelayed({
                btnGPS.performClick()
            }, 2000)
            btnAddAddress.text = getString(R.string.add_address)
        }
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Centres the map at zoom 14 on the last fix and shows its geocoded text; with no fix yet
        // the location read throws and the empty catch leaves everything unchanged.
        btnGPS.setOnClickListener {
            try {
                latitude = location.latitude
                longitude = location.longitude
                googleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(latitude, longitude), 14f
                    )
                )
                txtAddress.text = getCompleteAddressString(latitude, longitude)
            } catch (e: Exception) {
            }
        }

        textView2.setOnClickListener {
            showDialog()
        }


        // Maps the chosen radio to a type code: Other gives "3" and focuses its input; Office
        // gives "2"; any other id gives "1", and the other-name text is cleared.
        rgType.setOnCheckedChangeListener { radioGroup, id ->
            addressType = if (id == rbtnOther.id) {
                inputOther.visibility = View.VISIBLE
                edtOther.requestFocus()
                "3"
            } else {
                inputOther.visibility = View.GONE
                edtOther.text?.clear()
                if (id == rbtnOffice.id) {
                    "2"
                } else {
                    "1"
                }
            }
        }

        // Validates in order (location in add mode, flat, phone) and stops at the first failure
        // with a toast.
        btnAddAddress.setOnClickListener {
            val flat = edtFlatNo.text.toString().trim()
            val phone = edtPhone.text.toString().trim()
            val landmark = edtLandmark.text.toString().trim()
            val otherText = edtOther.text.toString().trim()
            var address = ""
            // Edit mode keeps the displayed text as it is, while add mode geocodes the current
            // centre again and rejects an empty result, for example when the geocoder finds
            // nothing.
            if (addressId.isNotBlank()) {
                address = txtAddress.text.toString()
            } else {
                try {
                    address = getCompleteAddressString(latitude, longitude)
                    if (address.isEmpty()) {
                        Toast.makeText(this, "Select location on map", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                } catch (e: Exception) {
                }

            }

            if (flat.isEmpty()) {
                Toast.makeText(this, "Enter flat number", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (phone.isEmpty()) {
                Toast.makeText(this, "Enter Phone number", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Checks only the length of the trimmed text, not that it is all digits: "98765 43210"
            // has 11 characters and is rejected, while "12345-6789" passes.
            if (phone.length != 10) {
                showToast("Enter valid phone Number")
                return@setOnClickListener
            }
            if (addressId.isNotBlank()) {
                editAddress(addressId, addressType, otherText, phone, landmark, address, flat)
            } else {
                addAddress(addressType, otherText, phone, landmark, address, flat)
            }
        }
    }

    /**
     * Wraps a String in a new Editable so it can be assigned to an EditText's text property.
     */
    private fun String.toEditable(): Editable =  Editable.Factory.getInstance().newEditable(this)


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Starts as home ("1"); edit mode overwrites it from the model and the rgType listener updates
     * it on each radio change.
     */
    var addressType = "1"

    /** Set when the place picker opens; only the resume back from it follows the add_* preferences. */
    private var placePicking = false


    /**
     * Applies the raw JSON map style, silently keeping the default style if the resource is
     * missing, then stores the map for the other callbacks.
     */
    override fun onMapReady(p0: GoogleMap?) {
        try {
            p0!!.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    this,
                    R.raw.style_json
                )
            )
        } catch (e: Resources.NotFoundException) {

        }
        googleMap = p0

        // Each time the camera stops moving, the map centre becomes the address point, so dragging
        // the map is the main way a point is chosen. It also overrides coordinates set just before
        // by a GPS press or a place pick once their animation settles.
        googleMap!!.setOnCameraIdleListener {
            val position = MarkerOptions()
            position.position(googleMap!!.cameraPosition.target)
            position.title(
                googleMap!!.cameraPosition.target.latitude.toString() + " : " +
                        googleMap!!.cameraPosition.target.longitude
            )
            latitude = googleMap!!.cameraPosition.target.latitude
            longitude = googleMap!!.cameraPosition.target.longitude
            txtAddress.text = getCompleteAddressString(
                googleMap!!.cameraPosition.target.latitude,
                googleMap!!.cameraPosition.target.longitude
            )
        }

    }

    /**
     * Shows the progress dialog, builds the JSON body on an IO coroutine and waits for the request
     * through safeApiCall. It then returns to Main to dismiss the dialog and finishes only on
     * success; on any other result the screen stays open with the entered data.
     */
    private fun addAddress(
        addressType: String,
        otherText: String,
        phone: String,
        landmark: String,
        address: String,
        flat: String
    ) {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id", getPreferenceString(this@AddAddressActivity, "userId"))
            jsonObject.addProperty("address_type", addressType)
            jsonObject.addProperty("other_name", otherText)
            // knownName is never changed in this class, so "location" is always sent as an empty
            // string.
            jsonObject.addProperty("location", knownName)
            jsonObject.addProperty("longitude", longitude)
            jsonObject.addProperty("flat_no", flat)
            jsonObject.addProperty("latitude", latitude)
            jsonObject.addProperty("address", address)
            jsonObject.addProperty("landmark", landmark)
            jsonObject.addProperty("contact_number", phone)
            if (is_primery.isChecked) {
                jsonObject.addProperty("is_default", "2")
            } else {
                jsonObject.addProperty("is_default", "1")
            }
            // The user's stored position goes along with the address point; editAddress does not
            // send it.
            jsonObject.addProperty(
                "user_latitude",
                getPreferenceString(this@AddAddressActivity, "latitude")
            )
            jsonObject.addProperty(
                "user_longitude",
                getPreferenceString(this@AddAddressActivity, "longitude")
            )
            val deffered = RetrofitFactory.service.addAddressAsync(
                jsonObject,
                RetrofitFactory.credentials
            )
            val response = safeApiCall(deffered)
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                if (response is ApiResult.Success) {
                    finish()
                }
            }
        }
    }


    /**
     * Same flow as addAddress, but it identifies the record by address_id and uses the edit
     * endpoint.
     */
    private fun editAddress(
        addressId: String,
        addressType: String,
        otherText: String,
        phone: String,
        landmark: String,
        address: String,
        flat: String
    ) {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val jsonObject = JsonObject()
            jsonObject.addProperty("address_id", addressId)
            jsonObject.addProperty("address_type", addressType)
            jsonObject.addProperty("other_name", otherText)
            jsonObject.addProperty("user_id", getPreferenceString(this@AddAddressActivity, "userId"))
            jsonObject.addProperty("location", knownName)
            jsonObject.addProperty("longitude", longitude)
            jsonObject.addProperty("latitude", latitude)
            jsonObject.addProperty("address", address)
            jsonObject.addProperty("flat_no", flat)
            jsonObject.addProperty("landmark", landmark)
            jsonObject.addProperty("contact_number", phone)
            if (is_primery.isChecked) {
                jsonObject.addProperty("is_default", "2")
            } else {
                jsonObject.addProperty("is_default", "1")
            }
            val deffered = RetrofitFactory.service.editAddressAsync(
                jsonObject,
                RetrofitFactory.credentials
            )
            val response = safeApiCall(deffered)
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                if (response is ApiResult.Success) {
                    finish()
                }
            }
        }
    }

    companion object {
        const val REQUEST_CHECK_GPS = 1122
    }

    fun getCompleteAddressString(LATITUDE: Double, LONGITUDE: Double): String {
        var strAdd = ""
        val geocoder = Geocoder(this, Locale.getDefault())
        try {
            val addresses: List<Address>? = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1)
            if (addresses != null) {
                val returnAddress: Address = addresses[0]
                val strReturnedAddress = StringBuilder("")

                for (i in 0..returnAddress.maxAddressLineIndex) {
                    strReturnedAddress.append(returnAddress.getAddressLine(i)).append("\n")
                }
                strAdd = strReturnedAddress.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return strAdd
    }

    /**
     * Builds a new search dialog on each call and replaces alertdialog, then wires this activity
     * as its autocomplete, search and place listener, limited to country "In".
     */
    fun showDialog() {
        alertdialog = Dialog(this, android.R.style.ThemeOverlay_Material_Light)
        alertdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertdialog.setCancelable(true)
        alertdialog.setCanceledOnTouchOutside(true)
        alertdialog.setContentView(R.layout.autocomplete_layout)
        alertdialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        val autoCompleteEditText: AutocompleteLocation =
            alertdialog.findViewById(R.id.autocomplete_location)
        alertdialog.findViewById<TextView>(R.id.txt_current_location).setOnClickListener {
            useCurrentLocation()
        }
        autoCompleteEditText.setAutoCompleteTextListener(this)
        autoCompleteEditText.setOnSearchListener(this)
        autoCompleteEditText.setCountry("In")
        autoCompleteEditText.setPlaceListener(this)
        autoCompleteEditText.setPlaceFields(PlaceUtils.getDefaultFields())
        // Posting delays showSoftInput until the view is attached and focused, so the keyboard
        // opens as the dialog appears.
        autoCompleteEditText.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            autoCompleteEditText.post {
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(autoCompleteEditText, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        autoCompleteEditText.requestFocus()

        alertdialog.findViewById<ImageView>(R.id.ic_cancel).setOnClickListener {
            alertdialog.dismiss()
        }
        alertdialog.show()
    }


    /**
     * Left empty on purpose: raw search results are ignored and only a chosen place is acted on.
     */
    override fun onSearch(address: String?, predictions: MutableList<AutocompletePrediction>?) {

    }

    override fun onTextClear() {

    }

    /**
     * Does nothing until a fix exists. Otherwise it stores the fix and its geocoded text as add_*
     * preferences, closes the dialog and opens AddMapPlaceActivity. placePicking is set before the
     * start so that onResume applies the values on return.
     */
    fun useCurrentLocation() {
        if (::location.isInitialized) {
            setPreference(this, "add_latitude", location.latitude.toString())
            setPreference(this, "add_longitude", location.longitude.toString())
            setPreference(
                this,
                "add_address",
                getCompleteAddressString(location.latitude, location.longitude)
            )
            if (alertdialog.isShowing) {
                alertdialog.dismiss()
            }
            placePicking = true
            startActivity(Intent(this, AddMapPlaceActivity::class.java))

        }
    }

    /**
     * Only shows the prediction's primary text; coordinates come later through onPlaceLoad.
     */
    override fun onItemSelected(selectedPlace: AutocompletePrediction?) {
        selectedPlace?.apply {
            logAutocomplete(this)
        }
    }

    /**
     * Requires the loaded place to carry a latLng, since the !! throws otherwise. The point and
     * its geocoded text are stored as add_* preferences for the resume after AddMapPlaceActivity.
     */
    override fun onPlaceLoad(place: Place) {
        latitude = place.latLng!!.latitude
        longitude = place.latLng!!.longitude

        setPreference(this, "add_latitude", latitude.toString())
        setPreference(this, "add_longitude", longitude.toString())
        setPreference(
            this,
            "add_address",
            getCompleteAddressString(latitude, longitude)
        )

        placePicking = true
        startActivity(Intent(this@AddAddressActivity, AddMapPlaceActivity::class.java))
        if (alertdialog.isShowing) {
            alertdialog.dismiss()
        }
    }

    private fun logAutocomplete(selectedPrediction: AutocompletePrediction) {
        val fullText = selectedPrediction.getPrimaryText(null).toString()
        txtAddress.text = fullText
    }

    /**
     * A null location from the listener throws here.
     */
    override fun currentLocation(location: Location?) {
        this.location = location!!
    }

    override fun locationCancelled() {

    }

    override fun locationOn() {

    }

    /**
     * Location updates run only while the activity is in the foreground; onResume restarts them.
     */
    override fun onPause() {
        super.onPause()
        easyWayLocation.endUpdates()
    }

    override fun onResume() {
        super.onResume()
        easyWayLocation.startLocation()
        // The first resume centres on the address being edited after a 2 s delay, allowing the map
        // to become ready. The resume back from AddMapPlaceActivity follows the add_* preferences
        // written before it was opened.
        if (firstload) {
            // Cleared at once so that the delayed centring is queued only on the first resume.
            firstload = false
            Log.e("called", "if")
            Handler().postDelayed({
                // set map according to address which is being edited
                try {
                    // In add mode model is uninitialized, so this throws and the catch leaves the
                    // view to the GPS button press queued in onCreate.
                    googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                model.latitude.toDouble(),
                                model.longitude.toDouble()
                            ), 14f
                        )
                    )
                    txtAddress.text =
                        getCompleteAddressString(
                            model.latitude.toDouble(),
                            model.longitude.toDouble()
                        )
                } catch (e: Exception) {
                }
            }, 2000)

        } else if (placePicking) {
            // Cleared before use so that a later resume, for example after the screen turns off,
            // does not move the map back to the stored pick.
            placePicking = false
            Log.e("called", "else")
            try {
                googleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            getPreferenceString(this, "add_latitude").toDouble(),
                            getPreferenceString(this, "add_longitude").toDouble()
                        ), 14f
                    )
                )
                txtAddress.text =
                    getPreferenceString(this, "add_address")
            } catch (e: Exception) {
            }

        }
    }
}
