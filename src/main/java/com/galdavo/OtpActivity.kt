/*
 * Drives phone verification: a 30-second countdown gates resending, sendOtp requests a code and
 * adopts the number only when the server accepts it, and otpVerify checks the entered code. A
 * successful check chains into editProfile, which posts the stored profile with that number,
 * copies the returned fields back into preferences and marks the user logged in. From there
 * fetchLocation asks for location permission, getLatLong subscribes to fused location updates, and
 * a fix is geocoded, saved and handed to HomeTabActivity while the task is cleared. Network work
 * runs on Dispatchers.IO and results return to the main thread, bracketed by the shared progress
 * dialog.
 */
package com.galdavo

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setPreference
import com.eldevio.showToast
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.JsonObject
import com.models.UserModel
import com.thebrownarrow.permissionhelper.ActivityManagePermission
import com.thebrownarrow.permissionhelper.PermissionResult
import com.utils.AlertUtil
import com.utils.CountDownTimerView
import com.utils.ProgressDialog
import com.utils.Utils
import kotlinx.android.synthetic.main.activity_otp.*
import kotlinx.android.synthetic.main.dialog_change_mobile.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class OtpActivity : ActivityManagePermission() {

    /**
     * Set only in getLatLong and null until then, which is why onDestroy wraps its use in a try.
     */
    var mFusedLocationClient: FusedLocationProviderClient? = null
    var locationRequest: LocationRequest? = null
    var locationCallback: LocationCallback? = null
    /**
     * Countdown length for resend: 30000 ms, so the resend button stays disabled for 30 seconds
     * after each send.
     */
    private val millisecond: Long = 30000
    /**
     * Created on first use and shared by every network call here; each call shows it before the
     * request and dismisses it on the main thread before handling the result.
     */
    val dialog: ProgressDialog by lazy {
        ProgressDialog(this)
    }
    /**
     * Number the code was last sent to, seeded from the stored phoneNumber; only a successful
     * sendOtp replaces it, and otpVerify and editProfile both post it.
     */
    var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        setPreference(this, "call_address", true)
        phone = getPreferenceString(this, "phoneNumber")
        // Opens the edit dialog prefilled with the current number; a new number only takes effect
        // through sendOtp.
        btnEditNumber.setOnClickListener {
            openMobileDialog(phone)
        }
        intent.getStringExtra("otp")
        btnVerify.setOnClickListener {
            val otptxt = otpView.otp
            // An empty code never reaches the server; any non-empty value is sent as entered.
            if (otptxt.isNotEmpty())
                otpVerify(otptxt)
            else
                showToast(this, "Enter verification code")
        }
        btnResend.setOnClickListener {
            // Clears the entered code and disables resend until the timer's onFinish turns it back
            // on, restarting the same 30-second countdown.
            otpView.setOTP("")
            btnResend.isEnabled = false
            btnResend.setTextColor(ContextCompat.getColor(this@OtpActivity, R.color.darkGray))
            timer.setTime(millisecond)
            timer.startCountDown()
            // Resends to the number on screen, the one sendOtp last adopted.
            sendOtp(phone)
        }
        // Shows the stored number with a fixed +91 prefix; sendOtp rewrites this text when another
        // number is requested.
        txtMobileNo.text = " +91 " + getPreferenceString(this, "phoneNumber")
        timer.setTime(millisecond)
        timer.setOnTimerListener(object : CountDownTimerView.TimerListener {
            override fun onTick(millisUntilFinished: Long) {
            }

            // Only the finish event matters: resend becomes tappable again and switches from
            // darkGray to the primary color.
            override fun onFinish() {
                btnResend.isEnabled = true
                btnResend.setTextColor(
                    ResourcesCompat.getColor(resources, R.color.colorPrimary, theme)
                )
            }
        })
        timer.startCountDown()
    }

    private fun otpVerify(otp: String) {
        dialog.show()
        // The request body is built and sent on the IO dispatcher; withContext switches back to
        // the main thread before views or preferences are touched.
        CoroutineScope(Dispatchers.IO).launch {

            val msgObject = JsonObject()
            msgObject.addProperty("user_id", getPreferenceString(this@OtpActivity, "userId"))
            msgObject.addProperty("otp", otp)
            msgObject.addProperty("phone", phone)

            // RetrofitFactory.credentials is the HTTP Basic Authorization header value for this request.
            val call = RetrofitFactory.service.otpVerifyAsync(
                msgObject, RetrofitFactory.credentials
            )
            val result = safeApiCall(call)
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                // A server rejection always shows the same invalid-code toast whatever its
                // message, while a transport failure is only logged and leaves the user on this
                // screen.
                when (result) {
                    is ApiResult.Success -> {
                        result.data?.message
                        showToast(this@OtpActivity, "Phone number verified successfully")
                        // phoneVerified is stored as the string "1" before the profile update
                        // starts.
                        setPreference(this@OtpActivity, "phoneVerified", "1")
                        editProfile()
                    }
                    is ApiResult.ApiError -> {
                        showToast(this@OtpActivity, "Invalid varification code")
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Posts the profile fields cached in preferences together with the verified phone and a fixed
     * +91 code, so the server record picks up the number just verified.
     */
    fun editProfile() {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val msgObject = JsonObject()
            msgObject.addProperty("user_id", getPreferenceString(this@OtpActivity, "userId"))
            msgObject.addProperty("first_name", getPreferenceString(this@OtpActivity, "first_name"))
            msgObject.addProperty("last_name", getPreferenceString(this@OtpActivity, "last_name"))
            msgObject.addProperty("gender", getPreferenceString(this@OtpActivity, "gender"))
            msgObject.addProperty("age", getPreferenceString(this@OtpActivity, "age"))
            msgObject.addProperty("phone_number", phone)
            msgObject.addProperty("code", "+91")
            val call = RetrofitFactory.service.updateProfile(
                msgObject,
                RetrofitFactory.credentials,
            )
            val result = safeApiCall(call)
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        // The !! here lets later lines read result.data without null checks; each
                        // returned field overwrites its preference only when non-null, so absent
                        // fields keep the earlier stored value.
                        result.data!!.data.userId?.let { setPreference(this@OtpActivity, "userId", it) }
                        result.data.data.first_name?.let {
                            setPreference(
                                this@OtpActivity,
                                "first_name",
                                it
                            )
                        }
                        result.data.data.last_name?.let { setPreference(this@OtpActivity, "last_name", it) }
                        result.data.data.phoneNumber?.let {
                            setPreference(this@OtpActivity, "phoneNumber", it)
                        }
                        result.data.data.profile_photo?.let {
                            setPreference(this@OtpActivity, "profileImage", it)
                        }
                        result.data.data.code?.let { setPreference(this@OtpActivity, "countryCode", it) }
                        result.data.data.age?.let { setPreference(this@OtpActivity, "age", it) }
                        result.data.data.gender?.let { setPreference(this@OtpActivity, "gender", it) }
                        // Logged-in is set whichever branch follows; with location services on,
                        // fetchLocation decides where to go, otherwise HomeTabActivity starts
                        // directly and finishAffinity drops this and any earlier activities in the
                        // task.
                        setPreference(this@OtpActivity, "isLoggedIn", true)
                        if (Utils().isLocationEnabled(this@OtpActivity))
                            fetchLocation()
                        else {
                            startActivity(Intent(this@OtpActivity, HomeTabActivity::class.java))
                            finish()
                            finishAffinity()
                        }
                    }
                    is ApiResult.ApiError -> {
                        AlertUtil.showAlert(this@OtpActivity, result.error.message)
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                        // Without a connection the user is told, and OK sends the profile again.
                        AlertUtil.showAlert(this@OtpActivity, getString(R.string.no_internet)) { editProfile() }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // When getLatLong never ran, the !! throws, the catch absorbs it, and the timer below is
        // still stopped.
        try {
            mFusedLocationClient!!.removeLocationUpdates(locationCallback)
        } catch (e: Exception) {
        }
        timer.stopCountDown()
    }

    /**
     * Registers an account without the credentials argument; on success a missing data object
     * becomes an empty UserModel.Data, so every ?.let is skipped but the user is still marked
     * logged in and location is requested.
     */
    private fun doRegister(
        name: String,
        email: String,
        mobile: String,
        code: String,
        password: String,
        referralCode: String
    ) {
        val msgObject = JsonObject()
        msgObject.addProperty("fullname", name)
        msgObject.addProperty("phone_number", mobile)
        msgObject.addProperty("email", email)
        msgObject.addProperty("code", code)
        msgObject.addProperty("password", password)
        msgObject.addProperty("referral_code", referralCode)
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val call = RetrofitFactory.service.registerAsync(msgObject)
            val result = safeApiCall(call)
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        val data = result.data?.data ?: UserModel.Data()
                        data.userId?.let { setPreference(this@OtpActivity, "userId", it) }
                        data.fullname?.let { setPreference(this@OtpActivity, "userName", it) }
                        data.email?.let { setPreference(this@OtpActivity, "userEmailId", it) }
                        data.phoneNumber?.let { setPreference(this@OtpActivity, "phoneNumber", it) }
                        data.code?.let { setPreference(this@OtpActivity, "countryCode", it) }
                        setPreference(this@OtpActivity, "isLoggedIn", true)
                        fetchLocation()
                    }
                    is ApiResult.ApiError -> {
                        showToast(this@OtpActivity, result.error.message)
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Back goes to LoginActivity rather than the previous screen, and finishAffinity clears the
     * rest of the task.
     */
    override fun onBackPressed() {
        startActivity(Intent(this@OtpActivity, LoginActivity::class.java))
        finish()
        finishAffinity()
    }

    /**
     * Asks for coarse and fine location together; a denial, even a permanent one, still moves on
     * to HomeTabActivity without location.
     */
    fun fetchLocation() {
        this@OtpActivity.askCompactPermissions(
            arrayOf(
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
            ), object : PermissionResult {
                override fun permissionGranted() {
                    // If permission is granted but location services are off, nothing further
                    // happens here and this screen stays open.
                    if (Utils().isLocationEnabled(this@OtpActivity)) {
                        getLatLong()
                    }
                }

                override fun permissionDenied() {
                    startActivity(Intent(this@OtpActivity, HomeTabActivity::class.java))
                    finish()
                }

                override fun permissionForeverDenied() {
                    startActivity(Intent(this@OtpActivity, HomeTabActivity::class.java))
                    finish()
                }
            })
    }

    /**
     * Full-width dialog at the bottom of the screen for entering a different number, prefilled
     * with iphone.
     */
    private fun openMobileDialog(iphone: String) {
        val dialog = Dialog(this, R.style.MyFullDialog)
        dialog.setContentView(R.layout.dialog_change_mobile)
        dialog.setCancelable(true)
        dialog.edtChangePhone.setText(iphone)
        // The 100 ms delay moves the cursor to the end after the prefilled text is in place.
        dialog.edtChangePhone.postDelayed(Runnable {
            dialog.edtChangePhone.setSelection(dialog.edtChangePhone.text!!.length)
        }, 100)
        dialog.btnChange.setOnClickListener {
            // This local phone shadows the field; the field changes only once sendOtp succeeds.
            val phone = dialog.edtChangePhone.text.toString()
            // Empty input does nothing and keeps the dialog open; a non-empty value must be
            // exactly 10 characters, so a 9-character entry shows a toast and sends nothing.
            if (phone.isNotEmpty()) {
                if (phone.length != 10) {
                    showToast(this, "Enter valid phone number")
                    return@setOnClickListener
                }
                sendOtp(phone)
                dialog.dismiss()
            }
        }
        dialog.edtChangePhone.requestFocus()
        // Any focus change posts a request to show the soft keyboard for the field.
        dialog.edtChangePhone.setOnFocusChangeListener { v, hasFocus ->
            dialog.edtChangePhone.post(Runnable {
                val imm = this@OtpActivity.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.showSoftInput(
                    dialog.edtChangePhone,
                    InputMethodManager.SHOW_IMPLICIT
                )
            })
        }
        // Sizes the window to full width and content height, pins it to the bottom with the
        // keyboard visible; any failure while configuring or showing is only logged.
        try {
            dialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog.window!!.setGravity(Gravity.BOTTOM)
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Lint's permission check is silenced because this is reached from fetchLocation's
     * permissionGranted path; a SecurityException from the request is still caught below.
     */
    @SuppressLint("MissingPermission")
    private fun getLatLong() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // High-accuracy updates with both interval and fastest interval at 5000 ms, so fixes
        // arrive about every 5 seconds until onDestroy removes the callback.
        locationRequest = LocationRequest.create()
        locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Set the interval for location updates
        locationRequest!!.interval = 5000
        locationRequest!!.fastestInterval = 5000

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {

                if (locationResult == null) {
                    Log.e("is blank", "blank")
                    return
                }
                // Each non-null location in the batch stores latitude and longitude as strings,
                // re-sets call_address, geocodes an address, opens HomeTabActivity with it and
                // clears the task; finish then leads to onDestroy, which removes these updates.
                for (userLocation in locationResult.locations) {
                    if (userLocation != null) {
                        setPreference(
                            this@OtpActivity,
                            "latitude",
                            userLocation.latitude.toString()
                        )
                        setPreference(
                            this@OtpActivity,
                            "longitude",
                            userLocation.longitude.toString()
                        )
                        setPreference(this@OtpActivity, "call_address", true)
                        val fulladress = getCompleteAddressString(
                            userLocation.latitude,
                            userLocation.longitude
                        )
                        fulladress?.let { setPreference(this@OtpActivity, "address", fulladress) }
                        startActivity(
                            Intent(
                                this@OtpActivity,
                                HomeTabActivity::class.java
                            ).putExtra("address", fulladress)
                        )
                        finish()
                        finishAffinity()
                    }
                }
            }
        }
        try {
            // Passing null as the Looper delivers callbacks on the calling thread's looper, here
            // the main thread.
            mFusedLocationClient!!.requestLocationUpdates(
                locationRequest,
                locationCallback,
                null /* Looper */
            )
        } catch (e: SecurityException) {
        }
    }

    /**
     * Reverse-geocodes at most one result in the default locale and joins its address lines with a
     * newline after each; for lines A and B the result is "A\nB\n".
     */
    fun getCompleteAddressString(LATITUDE: Double, LONGITUDE: Double): String? {
        var strAdd = ""
        val geocoder = Geocoder(this, Locale.getDefault())
        try {
            // A null list leaves the empty string; an empty list or any geocoder failure ends in
            // the catch with the empty string as well, and a maxAddressLineIndex of -1 runs the
            // loop zero times.
            val addresses: List<Address>? = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1)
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

    private fun sendOtp(phones: String) {
        // The label shows the requested number at once, before the server answers.
        txtMobileNo.text = " +91 " + phones
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val msgObject = JsonObject()
            msgObject.addProperty("user_id", getPreferenceString(this@OtpActivity, "userId"))
            msgObject.addProperty("phone", phones)

            val call = RetrofitFactory.service.sendOtp(
                msgObject,
            )
            val result = safeApiCall(call)
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        // Only on success does the requested number become phone, which otpVerify
                        // and editProfile then post.
                        phone = phones
                        showToast(this@OtpActivity, "Verification code sent successfully")
                    }
                    is ApiResult.ApiError -> {
                        showToast(this@OtpActivity, result.error.message)
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }
}
