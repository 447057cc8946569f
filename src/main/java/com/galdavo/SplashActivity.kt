/*
 * Decides which screen the app opens at launch. onCreate clears saved location keys and starts a
 * chain of calls: getIpAddress fetches the device's public IP, checkIPApi sends it to the backend,
 * and the is_allow value in the reply chooses either the availability screen or the normal flow.
 * In the normal flow, a logged-in user whose phoneVerified is "0" is sent an OTP through sendOtp.
 * Other logged-in users go through fetchLocation and getLatLong, which store the first location
 * fix and its address, then open home, possibly with a share id taken from the launch link. Users
 * with no userId see the login or intro screen after a delay. The location client and callback
 * fields are shared by fetchLocation, getLatLong and onDestroy, so any of them can stop updates.
 */
package com.galdavo

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import com.talteRex.RetrofitFactory
import com.talteRex.RetrofitFactoryIp
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.removePreference
import com.eldevio.safeApiCall
import com.eldevio.setPreference
import com.eldevio.setProgressWithAnimation
import com.eldevio.showToast
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.JsonObject
import com.thebrownarrow.permissionhelper.ActivityManagePermission
import com.thebrownarrow.permissionhelper.PermissionResult
import com.utils.AlertUtil
import com.utils.ProgressDialog
import com.utils.Utils
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : ActivityManagePermission() {


    /**
     * Set only in getLatLong and null until then. Every removeLocationUpdates call on it sits in a
     * try, so the throw from the !! on a null client is caught.
     */
    var mFusedLocationClient: FusedLocationProviderClient? = null
    var locationRequest: LocationRequest? = null
    var locationCallback: LocationCallback? = null

    /**
     * Created the first time sendOtp shows it, and dismissed when the reply returns on Main.
     */
    val dialog by lazy { ProgressDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Clearing the saved coordinates and address makes getLatLong take its else branch, so a
        // fresh fix and address are stored on every launch.
        removePreference(this,"address_id")
        removePreference(this,"longitude")
        removePreference(this,"latitude")
        removePreference(this,"address")
        // call_address is reset to true on each launch; nothing in this class reads it.
        setPreference(this,"call_address",true)
        getIpAddress()
    }

    fun getIpAddress() {
        // The network call runs on the IO dispatcher. The result is handled on Main because
        // handling it shows dialogs and starts activities.
        CoroutineScope(Dispatchers.IO).launch {
            val response = safeApiCall(
                RetrofitFactoryIp.service.getIpAdress()
            )
            withContext(Dispatchers.Main) {
                when (response) {
                    is ApiResult.Success -> {
                        val response = response.data!!
                        // The reply's query field is passed on as the IP string for checkIPApi.
                        val ipAddress = response.query

                        checkIPApi(ipAddress)
                    }
                    is ApiResult.ApiError -> {
                        // A server-side error only shows its message and offers no retry, so the
                        // splash stays open.
                        AlertUtil.showAlert(
                            this@SplashActivity,
                            response.error.message
                        )
                    }
                    is ApiResult.Error -> {
                        response.exception.printStackTrace()
                        // Without a connection the user is told, and OK asks again.
                        AlertUtil.showAlert(this@SplashActivity, getString(R.string.no_internet)) { getIpAddress() }
                    }
                }
            }
        }
    }

    fun checkIPApi(string: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // The request body is a JSON object with the single key ip_address.
            val json = JsonObject()
            json.addProperty("ip_address", string)
            val response = safeApiCall(
                RetrofitFactory.service.checkIpStatus(
                    json,
                    RetrofitFactory.credentials
                )
            )
            withContext(Dispatchers.Main) {
                when (response) {
                    is ApiResult.Success -> {
                        val response = response.data!!
                        // An is_allow of 0 sends the user to AvailabilityScreen. Any other value,
                        // for example 1 or 2, continues the normal flow.
                        when (response.is_allow) {
                            0 -> {
                                val myIntent = Intent(this@SplashActivity, AvailabilityScreen::class.java)
                                startActivity(myIntent)
                                finish()
                            }

                            else -> {
                                // A user counts as logged in when the stored userId is neither
                                // null nor empty.
                                if (getPreferenceString(this@SplashActivity, "userId") != null && getPreferenceString(this@SplashActivity, "userId")!!.isNotEmpty()) {
                                    // Only the exact string "0" triggers an OTP; a missing
                                    // phoneVerified value counts as verified.
                                    if(getPreferenceString(this@SplashActivity, "phoneVerified")=="0"){
                                        sendOtp()
                                    }
                                    else{
                                        // With location services off, home opens at once without
                                        // an address extra.
                                        if (Utils().isLocationEnabled(this@SplashActivity)) {
                                            fetchLocation()
                                        } else {
                                            startActivity(Intent(this@SplashActivity, HomeTabActivity::class.java))
                                            finish()
                                        }
                                    }


                                } else {
                                    // Logged-out users wait 3000 ms so the splash stays visible. A
                                    // set, non-empty intro key means the intro was already seen,
                                    // so login opens instead of IntroductionActivity.
                                    android.os.Handler().postDelayed({

                                        if (getPreferenceString(this@SplashActivity, "intro") != null && getPreferenceString(this@SplashActivity, "intro")!!.isNotEmpty()) {
                                            startActivity(Intent(this@SplashActivity, LoginActivity::class.java)); finish()
                                        }
                                        else{
                                            startActivity(Intent(this@SplashActivity, IntroductionActivity::class.java)); finish()

                                        }
                                    }, 3000)
                                }
                            }
                        }
                    }
                    is ApiResult.ApiError -> {
                        AlertUtil.showAlert(
                            this@SplashActivity,
                            response.error.message
                        )
                    }
                    is ApiResult.Error -> {
                        response.exception.printStackTrace()
                        // Without a connection the user is told, and OK asks again.
                        AlertUtil.showAlert(this@SplashActivity, getString(R.string.no_internet)) { checkIPApi(string) }
                    }
                }
            }
        }
    }

    fun fetchLocation() {
        // Both location permissions are requested. A denial, whether once or forever, still opens
        // home, only without an address extra.
        askCompactPermissions(
            arrayOf(
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
            ),object : PermissionResult {
                override fun permissionGranted() {
                    try {
                        // Stops any earlier callback before getLatLong registers a new one. On the
                        // first run the client is still null, and the resulting throw is caught.
                        mFusedLocationClient!!.removeLocationUpdates(locationCallback);
                    } catch (e: Exception) {
                    }
                    getLatLong()
                }

                override fun permissionDenied() {
                    startActivity(Intent(this@SplashActivity, HomeTabActivity::class.java))
                    finish()
                }

                override fun permissionForeverDenied() {
                    startActivity(Intent(this@SplashActivity, HomeTabActivity::class.java))
                    finish()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // The bar is animated toward 100 each time the screen resumes, independently of the
        // network chain.
        findViewById<ProgressBar>(R.id.progressSplash).setProgressWithAnimation(100, 2000)
    }

    //get latitude and longitude
    private fun getLatLong() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Asks for high accuracy with a 5-second interval and fastest interval. Updates are
        // removed inside the callback once a fix is handled.
        locationRequest = LocationRequest.create()
        locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest!!.interval = 5 * 1000.toLong()
        locationRequest!!.fastestInterval = 5 * 1000.toLong()
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult == null) {
                    Log.e("is blank", "blank")

                    return
                }
                // The batch is looped, and the first non-null location stores data and starts
                // home.
                for (location in locationResult.locations) {
                    if (location != null) {
                        val address: String?
                        if (getPreferenceString(this@SplashActivity, "latitude") != null && getPreferenceString(this@SplashActivity, "longitude")!!.isNotEmpty()) {
                            address = getPreferenceString(this@SplashActivity, "address")
                        } else {
                            setPreference(this@SplashActivity,"latitude",location.latitude.toString())
                            setPreference(this@SplashActivity,"longitude",location.longitude.toString())
                            // getCompleteAddressString returns an empty string when geocoding
                            // fails or finds nothing, so address is never null on this branch.
                            address = getCompleteAddressString(location.latitude,location.longitude).toString()
                            setPreference(this@SplashActivity,"address",address)

                        }
                        try{
                            // Updates stop as soon as a fix is handled, so the callback does not
                            // keep firing every 5 seconds.
                            mFusedLocationClient!!.removeLocationUpdates(locationCallback);
                        }catch (e:java.lang.Exception){}
                        var flag = false
                        try {
                            val myIntent = intent
                            // When the activity was launched with no data URI, the !! throws here,
                            // and the catch below opens home with just the address.
                            val uriData = myIntent.data!!
                            val myPath = uriData.path
                            if (!myPath.isNullOrEmpty()) {
                                // The share id is the text after the last slash. For the path
                                // /p/123 it is "123".
                                val sShareid = myPath.substring(myPath.lastIndexOf("/") + 1)
                                if (sShareid.isEmpty()) {
                                    flag = true
                                }
                                if(!flag) {
                                    // Ids shorter than 5 characters are passed as the share extra.
                                    // "123" (length 3) is passed, while "12345" (length 5) opens
                                    // home without a share extra.
                                    if (sShareid.length < 5) {
                                        startActivity(
                                            Intent(
                                                this@SplashActivity,
                                                HomeTabActivity::class.java
                                            ).putExtra(
                                                "share",
                                                sShareid
                                            ).putExtra("address",address)
                                        )
                                        finish()
                                    } else {
                                        startActivity(
                                            Intent(
                                                this@SplashActivity,
                                                HomeTabActivity::class.java
                                            ).putExtra("address",address)
                                        )
                                        finish()
                                    }
                                }
                            }
                            else{
                                startActivity(
                                    Intent(
                                        this@SplashActivity,
                                        HomeTabActivity::class.java
                                    ).putExtra("address",address)
                                )
                                finish()
                            }
                        } catch (e: Exception) {
                            startActivity(
                                Intent(
                                    this@SplashActivity,
                                    HomeTabActivity::class.java
                                ).putExtra("address",address)
                            )
                            finish()
                        }
                        // A link without a share id (an empty path, or one ending in "/") opens home too.
                        if (!isFinishing) {
                            startActivity(Intent(this@SplashActivity, HomeTabActivity::class.java).putExtra("address",address))
                            finish()
                        }
                    }
                }
            }
        }
        try {
            // Runs only after fetchLocation reports the permissions granted. A SecurityException
            // from this call is swallowed.
            mFusedLocationClient!!.requestLocationUpdates(locationRequest, locationCallback, null)
        } catch (e: SecurityException) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops updates if the activity is destroyed before a fix arrives. If getLatLong never
            // ran, the null client throws and the catch ignores it.
            mFusedLocationClient!!.removeLocationUpdates(locationCallback)

        } catch (e: Exception) {
        }
    }
    fun getCompleteAddressString(LATITUDE: Double, LONGITUDE: Double): String? {
        var strAdd = ""
        // The address text is built using the device's default locale.
        val geocoder = Geocoder(this, Locale.getDefault())
        try {
            // At most one result is requested. An empty list makes addresses[0] throw, and the
            // catch leaves strAdd as the empty string.
            val addresses: List<Address>? = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1)
            if (addresses != null) {
                val returnedAddress = addresses[0]
                val strReturnedAddress = StringBuilder("")
                // Each address line from index 0 through maxAddressLineIndex is appended with a
                // trailing newline. For example, two lines give "line0\nline1\n".
                for (i in 0..returnedAddress.maxAddressLineIndex) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i))
                        .append("\n")
                }
                strAdd = strReturnedAddress.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return strAdd
    }

    internal fun sendOtp() {

        // The dialog covers the screen until the reply arrives on Main, where it is dismissed
        // before any of the three cases is handled.
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val json = JsonObject()
            // user_id and phone are read from the stored preferences userId and phoneNumber.
            json.addProperty(
                "user_id", getPreferenceString(
                    this@SplashActivity,
                    "userId"
                )
            )
            json.addProperty(
                "phone", getPreferenceString(
                    this@SplashActivity,
                    "phoneNumber"
                )
            )
            val response = safeApiCall(
                RetrofitFactory.service.sendOtp(
                    json
                )
            )
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (response) {
                    is ApiResult.Success -> {
                        startActivity(
                            Intent(
                                this@SplashActivity,
                                OtpActivity::class.java
                            )
                        )
                        finish()
                        // finishAffinity also finishes any activities below this one in the task,
                        // so OtpActivity is left as the only screen.
                        finishAffinity()
                    }
                    is ApiResult.ApiError -> {
                        // A server error shows a toast, and the splash stays open with no next
                        // step.
                        showToast(this@SplashActivity, response.error.message)
                    }
                    is ApiResult.Error -> {
                        response.exception.printStackTrace()
                        // Without a connection the user is told, and OK asks again.
                        AlertUtil.showAlert(this@SplashActivity, getString(R.string.no_internet)) { sendOtp() }
                    }
                }
            }
        }
    }

}
