/*
 * Shows a live map of one order's delivery. It loads the order's details over Retrofit, then opens
 * the Google map and listens to the Firebase node order_track/<order id> for the driver's,
 * restaurant's and customer's coordinates. The first snapshot starts a runnable that clears the
 * map, asks the Directions service for a route from driver to customer, and draws it with
 * restaurant, customer and driver markers; the runnable repeats every 60 seconds. Later snapshots
 * slide the existing driver marker to its new position. The steps must run in order: details
 * before getMapAsync, map before the listener, and the listener before any route or marker
 * animation, with fields such as origin, destination, marker and isRoute carrying state between
 * them.
 */
package com.galdavo

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setTransparentStatusBar
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.android.gms.maps.model.SquareCap
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonObject
import com.models.OrderDetailModel
import com.models.OrderListModel
import com.thebrownarrow.permissionhelper.ActivityManagePermission
import com.thebrownarrow.permissionhelper.PermissionResult
import com.evlato.ApiClient
import com.evlato.Directions
import com.evlato.Driver
import com.evlato.Order
import com.utils.AlertUtil
import com.utils.CircleImageView
import com.utils.GlideApp
import com.utils.ProgressDialog

import java.net.URL
import java.util.Timer

import kotlinx.android.synthetic.main.activity_tracking.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Permission requests go through askCompactPermissions from the ActivityManagePermission base, and
 * the map arrives through onMapReady once orderDetails has loaded the order.
 */
class TrackingActivity : ActivityManagePermission(), OnMapReadyCallback {

    /**
     * Assigned only in onMapReady; onRideApproved, callDirectionApi and the animations all read
     * it, so none of them may run before the map is ready.
     */
    lateinit var map: GoogleMap
    /**
     * The driver's marker, set at the end of drawPolyLineAndAnimateCar; it is null until the first
     * route has been drawn.
     */
    private var marker: Marker? = null
    lateinit var model: OrderListModel.Data
    /**
     * Filled by a successful orderDetails call; onMapReady and the call button read it, so both
     * depend on that call having succeeded.
     */
    lateinit var modelDetails: OrderDetailModel.Data
    /**
     * The latest Order snapshot handed to onRideApproved.
     */
    var rider: Order? = null
    private lateinit var query: Query
    private lateinit var queryRider: Query
    /**
     * The last rotation written by rotateMarker.
     */
    var start_rotation = 0f
    /**
     * Read from the intent extra named model and sent as order_id in the details request; empty
     * when the extra is missing.
     */
    var order_id: String = ""
    var driver_id: String = ""
    /**
     * Replaced by the driver's coordinates in onRideApproved; the car marker is placed here when a
     * route is drawn.
     */
    private var startPosition = LatLng(23.0225, 72.5714)
    /**
     * Updated from each Firebase snapshot before onRideApproved runs, and used as the position of
     * the restaurant marker.
     */
    private var restarantPosition = LatLng(23.0225, 72.5714)
    /**
     * Updated from each snapshot like restarantPosition, and used as the position of the customer
     * marker.
     */
    private var userPosition = LatLng(23.0225, 72.5714)
    /**
     * Directions origin as a "lat,lng" string; for example, driverLat 23.0 and driverLng 72.5 give
     * "23.0,72.5".
     */
    private var origin: String = "23.0225,72.5714" // example: driver location
    private var destination: String = "23.0325,72.5602"//example: user location
    /**
     * Decoded route points; the refresh runnable clears the list, and each route in a Directions
     * response replaces it.
     */
    var polyLineList = ArrayList<LatLng>()
    /**
     * False until the refresh runnable first runs; after that, snapshots animate the car marker
     * instead of starting another runnable.
     */
    var isRoute = false
    /**
     * Holds the first device location from updateLocation; onMapReady centres the camera on
     * userLat and userLng.
     */
    var userLat: Double = 23.0225
    var userLng: Double = 72.5714
    /**
     * Created on first use and configured with interval and priority in createLocationRequest.
     */
    private val locationRequest by lazy { LocationRequest.create() }
    private val fusedLocationClient by lazy { LocationServices.getFusedLocationProviderClient(this) }
    var driver: Driver? = null


    /**
     * Passes each non-null location in a batch to updateLocation; a null result or a null list
     * ends the callback early.
     */
    @SuppressLint("MissingPermission")
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult ?: return
            //method to update device location
            for (location in locationResult.locations ?: return) {
                location ?: continue
                updateLocation(location)
            }
        }
    }
    /**
     * Root of the default Firebase database, created on first use when onMapReady builds the order
     * query.
     */
    private val databaseReference by lazy {
        val firebaseDatabase = FirebaseDatabase.getInstance()
        firebaseDatabase.reference
    }

    var timer: Timer = Timer()
    var dbImage: String = ""

    /**
     * mMessageChatListener is non-null only after onMapReady has assigned query, so checking it
     * also guarantees query is set. mRunnable is lateinit and stays unset if no snapshot ever
     * arrived; reading it then throws, and the empty catch absorbs that.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mMessageChatListener != null) {
            query.removeEventListener(mMessageChatListener!!)
        }
        if (mMessageRider != null)
            queryRider.removeEventListener(mMessageRider!!)
        try {
            handler.removeCallbacks(mRunnable)
        } catch (e: Exception) {

        }
    }

    private lateinit var mRunnable: Runnable
    /**
     * Created with the thread that constructs the activity, so the route refresh runnable runs on
     * the main thread.
     */
    var handler = Handler()
    /**
     * Logo URL from the order details, drawn into the restaurant marker by callDirectionApi.
     */
    var restaurant_image = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracking)
        setTransparentStatusBar(this)

        // The extra named model carries the order id. The lambda after ?: is invoked at once, so a
        // missing extra leaves order_id empty.
        intent.getStringExtra("model")?.let {
            order_id = it
        } ?: {
            order_id = ""
        }()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        btnDetails.setOnClickListener {
            startActivity(Intent(this, OrderDetailActivity::class.java).putExtra("model", order_id))
        }

        // Asks for CALL_PHONE on each tap and dials the driver's phone from modelDetails. If the
        // details have not loaded yet, reading modelDetails throws, and the empty catch drops the
        // tap.
        imgCall.setOnClickListener {
            askCompactPermissions(
                arrayOf(Manifest.permission.CALL_PHONE),
                object : PermissionResult {
                    @SuppressLint("MissingPermission")
                    override fun permissionGranted() {
                        try {
                            val intent = Intent(
                                Intent.ACTION_CALL,
                                Uri.parse("tel:" + modelDetails.delivery_boy_details.phone)
                            )
                            startActivity(intent)
                        } catch (e: Exception) {
                        }
                    }

                    override fun permissionDenied() {
                        Toast.makeText(
                            this@TrackingActivity,
                            "you need to turn on to make a call.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun permissionForeverDenied() {
                        openSettingsApp(this@TrackingActivity)
                    }
                })
        }

        // The map is not requested here; orderDetails calls getMapAsync only after the details
        // arrive, because onMapReady reads modelDetails.order_id.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.mapFragment) as SupportMapFragment
        orderDetails(mapFragment)
    }

    /**
     * Shows the progress dialog and posts a JSON body with order_id and the credentials from an IO
     * coroutine. It then returns to the main thread to dismiss the dialog and act on the
     * ApiResult. Only the Success branch fills the driver's name, language, delivery address and
     * picture and requests the map. An ApiError shows an alert, and an Error is only printed.
     */
    fun orderDetails(mapFragment: SupportMapFragment) {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val requestObj = JsonObject()
            requestObj.addProperty("order_id", order_id)
            val asyncResponse = RetrofitFactory.service.orderDetailSync(
                requestObj,
                RetrofitFactory.credentials
            )
            val result = safeApiCall(asyncResponse)
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        // Uses the first item of the response list; an absent or empty list throws
                        // here, before getMapAsync is reached.
                        modelDetails = result.data?.data?.get(0)!!
                        restaurant_image = modelDetails.restaurant_details.logo_image
                        Log.e("delivery Boy", modelDetails.delivery_boy_details.email)
                        // Kept for the car marker, which drawPolyLineAndAnimateCar loads from this
                        // URL.
                        dbImage = modelDetails.delivery_boy_details.profile_pic
                        txtDriverName.text = modelDetails.delivery_boy_details.fullname
                        // If reading the language throws, the label is hidden instead of shown.
                        try {
                            txt_language.text =
                                "Can speak :- ${modelDetails.delivery_boy_details.language}"
                            txt_language.visibility = View.VISIBLE
                        } catch (e: Exception) {
                            txt_language.visibility = View.GONE
                        }
                        txtDeliveryPlace.text = modelDetails.delivery_address
                        GlideApp
                            .with(imgProfile)
                            .load(modelDetails.delivery_boy_details.profile_pic)
                            .placeholder(R.drawable.profile_image)
                            .into(imgProfile)
                        mapFragment.getMapAsync(this@TrackingActivity)
                    }
                    is ApiResult.ApiError -> AlertUtil.showAlert(this@TrackingActivity, result.error.message)
                    is ApiResult.Error -> result.exception.printStackTrace()
                }
            }
        }
    }


    //find current location
    private fun checkPermissions() {
        // Requests fine and coarse location. Only a grant leads to createLocationRequest; a plain
        // denial does nothing.
        askCompactPermissions(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            object : PermissionResult {
                override fun permissionGranted() {
                    //permission granted
                    createLocationRequest()
                }

                override fun permissionDenied() {
                    //permission denied
                }

                override fun permissionForeverDenied() {
                    //permission denied forever
                    openSettingsApp(this@TrackingActivity)
                }
            })
    }

    /**
     * Sets updates every 5000 ms, no faster than 2500 ms, at high accuracy, then asks the settings
     * client whether the device meets that request. On success the fused client sends locations to
     * locationCallback; a null looper means the callbacks run on the calling thread's looper. On a
     * resolvable failure the system dialog opens, and onActivityResult calls this method again
     * after RESULT_OK. Other failures are dropped.
     */
    fun createLocationRequest() {
        locationRequest?.let {
            it.interval = 5000
            it.fastestInterval = 2500
            it.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        val builder = LocationSettingsRequest.Builder()
        locationRequest?.let { builder.addLocationRequest(it) }
        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())
        task.addOnSuccessListener {
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                null
            )
        }
        // REQUEST_CHECK_GPS is the request code that onActivityResult checks for.
        task.addOnFailureListener { e : Exception ->
            if (e is ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    e.startResolutionForResult(
                        this,
                        AddAddressActivity.REQUEST_CHECK_GPS
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Loading the style sits inside the try, so a Resources.NotFoundException skips everything
     * after it. In that case the map field, the camera and the Firebase listener are never set up.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        try {
            googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    this, R.raw.style_json
                )
            )
            map = googleMap
            map.clear()
            // Zoom 14 around userLat and userLng; these hold the device location only if
            // updateLocation ran before this point, otherwise their initial values.
            map.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder().target(
                        LatLng(
                            userLat,
                            userLng
                        )
                    ).zoom((14F)).build()
                )
            )
            // Listens on order_track/<order id taken from the loaded details>.
            query =
                databaseReference.child("order_track").child(modelDetails.order_id)

            // Kept, so that onDestroy removes it.
            mMessageChatListener = query
                .addValueEventListener(object : ValueEventListener {
                    // Each change to the node is read as an Order, and the restaurant and user
                    // positions are stored before onRideApproved so the next route drawing uses
                    // them. A missing value makes driver1 null, the !! throws, and the empty catch
                    // ignores that snapshot, as it does any other exception here.
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val driver1 = dataSnapshot.getValue(Order::class.java)
                        try {
                            restarantPosition = LatLng(
                                driver1!!.restaurantLat,
                                driver1.restaurantLng
                            )

                            userPosition = LatLng(
                                driver1.userLat,
                                driver1.userLng
                            )

                            onRideApproved(driver1)
                        } catch (e: Exception) {
                        }


                    }

                    // Listener errors are ignored, so a refused read leaves the map as it is.
                    override fun onCancelled(databaseError: DatabaseError) {}
                })
        } catch (e: Resources.NotFoundException) {
        }
    }

    /**
     * Retries the location request once the user has accepted the settings dialog opened by
     * createLocationRequest.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AddAddressActivity.REQUEST_CHECK_GPS && resultCode == Activity.RESULT_OK) {
            createLocationRequest()
        }
    }

    //method to update device location
    fun updateLocation(location: Location) {
        // Keeps only the first location: after storing it, updates are removed, and more arrive
        // only if createLocationRequest runs again.
        userLat = location.latitude
        userLng = location.longitude
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Stores the driver's coordinates as the car position and as the Directions origin, with the
     * user's coordinates as the destination. The first call starts the route refresh; later calls
     * animate the car marker.
     */
    fun onRideApproved(driver: Order) {
        rider = driver
        startPosition =
            LatLng(driver.driverLat, driver.driverLng)
        origin =
            driver.driverLat.toString() + "," + driver.driverLng.toString()
        destination =
            driver.userLat.toString() + "," + driver.userLng.toString()
        if (!isRoute) {
            // redraw the route now and then every 60 seconds
            mRunnable = Runnable {
                polyLineList.clear()
                map.clear()
                callDirectionApi()
                isRoute = true
                if (handler != null)
                    handler.postDelayed(mRunnable, 60000)
            }
            // A delay of 0 draws the first route as soon as the main thread is free.
            handler.postDelayed(mRunnable, 0)
        } else {
            // Later snapshots slide the car marker over 500 ms. Until drawPolyLineAndAnimateCar
            // has set marker, marker!! throws and the catch prints the trace, so such a snapshot
            // moves nothing.
            try {
                animateMarker(
                    marker!!,
                    LatLng(driver.driverLat, driver.driverLng)
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Requests directions from origin to destination, using the maps key from resources. Retrofit
     * on Android delivers onResponse on the main thread, and only a status of OK leads to any
     * drawing.
     */
    fun callDirectionApi() {
        ApiClient.googleMethods().getDirections(
            origin,
            destination,
            getString(R.string.google_maps_key)
        ).enqueue(object : Callback<Directions> {
            override fun onResponse(call: Call<Directions>, response: Response<Directions>) {
                // A refused request has no body, and no route to draw.
                val directionResponses = response.body() ?: return
                // The markers' pictures are fetched off the main thread, so the drawing waits in
                // the screen's scope for them.
                if ("OK" == directionResponses.status) lifecycleScope.launch {
                    val routes = directionResponses.routes
                    // Sets the calling thread's StrictMode policy to permit all operations.
                    StrictMode.setThreadPolicy(
                        StrictMode.ThreadPolicy.Builder().permitAll().build()
                    )
                    // The arrival label shows the first leg of the first route, so an OK response
                    // is expected to carry at least one route with one leg.
                    txtArrivalIn.text = routes[0].legs[0].duration.text


                    // The restaurant marker is the small marker layout, with the logo downloaded
                    // and decoded on the IO dispatcher.
                    var marker: View? = null
                    val mInflater: LayoutInflater =
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    marker =
                        mInflater.inflate(R.layout.layout_marker_small_size, null)
                    val img_map = marker.findViewById<CircleImageView>(R.id.img_map)
                    // If the logo cannot be loaded, the restaurant marker keeps the image from its
                    // layout.
                    try {
                        val image = withContext(Dispatchers.IO) { URL(restaurant_image).openStream().use { BitmapFactory.decodeStream(it) } }
                        img_map.setImageBitmap(image)
                    } catch (e: Exception) {
                    }

                    // The customer marker uses the same layout with the picture URL stored under
                    // the preference key profileImage; if loading fails, the layout's own image
                    // stays.
                    var marker1: View? = null
                    val mInflater1: LayoutInflater =
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    marker1 =
                        mInflater1.inflate(R.layout.layout_marker_small_size, null)

                    try {
                        val img_map1 = marker1.findViewById<CircleImageView>(R.id.img_map)
                        val image1 = withContext(Dispatchers.IO) {
                            URL(this@TrackingActivity.getPreferenceString("profileImage")).openStream().use { BitmapFactory.decodeStream(it) }
                        }
                        img_map1.setImageBitmap(image1)
                    } catch (e: Exception) {
                    }
                    // Each route adds its own pair of end markers, replaces polyLineList with its
                    // decoded points and draws again. With several routes, the last one is left in
                    // polyLineList.
                    for (i in routes.indices) {

                        map.addMarker(
                            MarkerOptions()
                                .position(
                                    restarantPosition
                                )
                                .flat(true).icon(
                                    BitmapDescriptorFactory.fromBitmap(
                                        createDrawableFromView(
                                            this@TrackingActivity,
                                            marker
                                        )
                                    )
                                )
                        )

                        map.addMarker(
                            MarkerOptions()
                                .position(
                                    userPosition
                                )
                                .flat(true).icon(
                                    BitmapDescriptorFactory.fromBitmap(
                                        createDrawableFromView(
                                            this@TrackingActivity,
                                            marker1
                                        )
                                    )
                                )
                        )
                        // The overview polyline is an encoded string that decodePoly turns into
                        // points.
                        val points = routes[i].overviewPolyline.points
                        polyLineList = decodePoly(points)
                        drawPolyLineAndAnimateCar()
                    }
                }
            }

            override fun onFailure(call: Call<Directions>, t: Throwable) {}
        })
    }


    /**
     * Fits the camera to the route's bounds with 2 px padding, draws the full route in gray, grows
     * a black copy over it, then adds the car marker. polyLineList needs at least one point,
     * because LatLngBounds.Builder.build throws when nothing has been included.
     */
    suspend fun drawPolyLineAndAnimateCar() {
        var latLngBuilder = LatLngBounds.Builder()
        for (latLng in polyLineList) latLngBuilder.include(latLng)
        val latLngBounds = latLngBuilder.build()
        val trackScreenLoc = CameraUpdateFactory.newLatLngBounds(latLngBounds, 2)
        map.animateCamera(trackScreenLoc)
        val greyOptions = PolylineOptions()
        greyOptions.color(Color.GRAY)
        greyOptions.width(8f)
        greyOptions.startCap(SquareCap())
        greyOptions.endCap(SquareCap())
        greyOptions.jointType(JointType.ROUND)
        greyOptions.addAll(polyLineList)
        val grayPolyline = map.addPolyline(greyOptions)
        val blackOptions = PolylineOptions()
        blackOptions.width(8f)
        blackOptions.color(Color.BLACK)
        blackOptions.startCap(RoundCap())
        blackOptions.endCap(RoundCap())
        blackOptions.jointType(JointType.ROUND)
        val blackPolyline = map.addPolyline(blackOptions)
        // Counts from 0 to 100 over 2000 ms at a linear rate; each frame copies that percentage of
        // the gray line's points into the black one. For 40 points at value 50, 40 * 0.5 = 20, so
        // points 0 to 19 are shown; at 100 the whole route is shown.
        val polylineAnimator = ValueAnimator.ofInt(0, 100)
        polylineAnimator.duration = 2000
        polylineAnimator.interpolator = LinearInterpolator()
        polylineAnimator.addUpdateListener { valueAnimator ->
            val points = grayPolyline.points
            val percentValue = valueAnimator.animatedValue as Int
            val size = points.size
            val newPoints = (size * (percentValue / 100.0f)).toInt()
            val p = points.subList(0, newPoints)
            blackPolyline.points = p
        }
        polylineAnimator.start()
        var marker: View? = null
        val mInflater: LayoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        marker =
            mInflater.inflate(R.layout.layout_marker_small_size, null)
        val img_map = marker.findViewById<CircleImageView>(R.id.img_map)
        // An empty dbImage falls back to the bundled profile drawable.
        // One that cannot be loaded keeps the image from the marker's layout.
        if (dbImage.isNotEmpty()) {
            try {
                val image = withContext(Dispatchers.IO) { URL(dbImage).openStream().use { BitmapFactory.decodeStream(it) } }
                img_map.setImageBitmap(image)
            } catch (e: Exception) {
            }
        } else img_map.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.profile_image))

        // Stored in the field so that later snapshots can animate this marker in onRideApproved;
        // it starts at startPosition, the driver's latest coordinates.
        this.marker = map.addMarker(
            MarkerOptions().position(startPosition).flat(true).icon(
                BitmapDescriptorFactory.fromBitmap(
                    createDrawableFromView(
                        this@TrackingActivity,
                        marker
                    )
                )
            )
        )

    }

    private var mMessageChatListener: ValueEventListener? = null
    private val mMessageRider: ChildEventListener? = null

    /**
     * Returns a compass-style angle from atan(|dLng| / |dLat|), placed by quadrant: north-east 0
     * to 90, south-east 90 to 180, south-west 180 to 270, north-west 270 to 360. For example, from
     * (0,0) to (1,1) the result is 45. Two equal points give 0/0, so the result is NaN.
     */
    private fun getBearing(begin: LatLng, end: LatLng): Float {

        val lat = Math.abs(begin.latitude - end.latitude)
        val lng = Math.abs(begin.longitude - end.longitude)

        return if (begin.latitude < end.latitude && begin.longitude < end.longitude) Math.toDegrees(
            Math.atan(lng / lat)
        ).toFloat() else if (begin.latitude >= end.latitude && begin.longitude < end.longitude) (90 - Math.toDegrees(
            Math.atan(lng / lat)
        ) + 90).toFloat() else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude) (Math.toDegrees(
            Math.atan(lng / lat)
        ) + 180).toFloat() else if (begin.latitude < end.latitude && begin.longitude >= end.longitude) (90 - Math.toDegrees(
            Math.atan(lng / lat)
        ) + 270).toFloat() else -1f
    }

    /**
     * Decodes the encoded polyline format: each point is a pair of variable-length signed deltas,
     * added to running totals and scaled by 1E5. For example, "A?" decodes to a single point
     * (0.00001, 0.0).
     */
    private fun decodePoly(encoded: String): ArrayList<LatLng> {
        val poly = ArrayList<LatLng>()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0
        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0
            do {
                // Each character minus 63 yields 5 data bits plus the continuation bit 0x20.
                // Chunks are OR-ed in at growing shifts until a chunk below 0x20 ends the value.
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            // An odd result marks a negative value and gives the inverse of result shr 1; an even
            // result gives result shr 1. So 2 gives 1 and 3 gives -2.
            val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            // The values are offsets from the previous point, so lat and lng accumulate across the
            // loop.
            lat += dlat
            shift = 0
            result = 0
            do {
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lng += dlng
            val p = LatLng(
                lat.toDouble() / 1E5,
                lng.toDouble() / 1E5
            )
            poly.add(p)
        }
        return poly
    }

    /**
     * Moves the marker from its current position toward finalPosition. It re-posts itself on a new
     * Handler every 16 ms while t is below 1, with the position mixed from start and final by t
     * over 3000 ms.
     */
    private fun moveVehicle(myMarker: Marker, finalPosition: LatLng) {
        val startPosition = myMarker.position
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val interpolator = AccelerateDecelerateInterpolator()
        val durationInMs = 3000
        handler.post(object : Runnable {
            var elapsed: Long = 0
            var t = 0f
            var v = 0f
            override fun run() {
                // Calculate progress
                elapsed = SystemClock.uptimeMillis() - start
                t = (elapsed / durationInMs).toFloat()
                v = interpolator.getInterpolation(t)
                val currentPosition = LatLng(
                    startPosition.latitude * (1 - t) + finalPosition.latitude * t,
                    startPosition.longitude * (1 - t) + finalPosition.longitude * t
                )
                myMarker.position = currentPosition

                // Repeat till progress is complete.
                if (t < 1) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16)
                }
            }
        })
    }

    /**
     * Turns the marker from its current rotation toward toRotation over 1555 ms. It posts every 16
     * ms and records each value in start_rotation.
     */
    private fun rotateMarker(marker: Marker, toRotation: Float) {
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val startRotation: Float = marker.rotation
        val duration = 1555
        val interpolator = LinearInterpolator()
        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                val t = interpolator.getInterpolation((elapsed / duration).toFloat())
                var rot = t * toRotation + (1 - t) * startRotation
                // A rotation below -180 is halved; for example, -200 becomes -100.
                rot = if (-rot > 180) rot / 2 else rot
                marker.rotation = rot
                start_rotation = rot
                if (t < 1.0) { // Post again 16ms later.
                    handler.postDelayed(this, 16)
                }
            }
        })
    }


    /**
     * Slides the marker to toPosition over 500 ms in 16 ms steps, mixing start and target linearly
     * by t. At 250 ms, t is 0.5, so from (0,0) to (2,4) the marker sits at (1,2).
     */
    fun animateMarker(marker: Marker, toPosition: LatLng) {
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val proj: Projection = map.getProjection()
        // The start goes through the projection to the screen and back, so it is the marker's
        // position as the current projection maps it.
        val startPoint: Point = proj.toScreenLocation(marker.getPosition())
        val startLatLng: LatLng = proj.fromScreenLocation(startPoint)
        val duration: Long = 500
        val interpolator: Interpolator = LinearInterpolator()
        handler.post(object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                val t = interpolator.getInterpolation(elapsed.toFloat() / duration)
                val lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude
                val lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude
                marker.position = (LatLng(lat, lng))
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16)
                }
            }
        })
    }


    /**
     * Created on first use; orderDetails shows it during the request and dismisses it on the main
     * thread.
     */
    val dialog: ProgressDialog by lazy { ProgressDialog(this) }
    /**
     * Built from order_id on first access and points at the same order_track node that onMapReady
     * listens on.
     */
    private val mFirebaseMessagesChat: DatabaseReference by lazy {
        FirebaseDatabase.getInstance().reference.child("order_track").child(order_id)
    }

    /**
     * Turns an inflated marker view into a bitmap for a map icon: it measures at natural size,
     * lays out at that size and draws onto an ARGB_8888 canvas. The layout must measure to a
     * non-zero size, because a bitmap cannot be created with zero width or height.
     */
    fun createDrawableFromView(context: Context?, view: View): Bitmap {
        view.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth,
            view.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(canvas)
        return bitmap
    }
}
