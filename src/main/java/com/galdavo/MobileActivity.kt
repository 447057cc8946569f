/*
 * Finishes a sign-up started on an earlier screen by collecting a 10-digit mobile number and an
 * optional referral code; the earlier screen passes the name, email, social id, password and
 * Google flag as intent extras. Pressing Continue checks the number, builds a JSON registration
 * request and sends it on an IO coroutine through safeApiCall. Back on the main thread, a success
 * stores user fields as preferences and opens OtpActivity, while an API error shows a toast.
 * Location updates run between onResume and onPause, and their callback only keeps the latest fix.
 */
package com.galdavo

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.talteRex.RetrofitFactory
import com.example.easywaylocation.EasyWayLocation
import com.example.easywaylocation.Listener
import com.eldevio.ApiResult
import com.eldevio.safeApiCall
import com.eldevio.setPreference
import com.eldevio.showToast
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.models.UserModel
import com.utils.ProgressDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MobileActivity : AppCompatActivity(), Listener {

    var name = ""
    var image = ""
    var email = ""
    var socialId = ""
    var mobile = ""
    var referal_code = ""
    var password = ""
    lateinit var easyWayLocation: EasyWayLocation
    /**
     * Assigned only in currentLocation, so reading it before the first fix arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var location: Location
    val dialog by lazy { ProgressDialog(this) }
    var isGoogle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile)

        // This must be created in onCreate because onResume runs right after it and calls
        // startLocation on this instance.
        easyWayLocation = EasyWayLocation(this, false, this)

        findViewById<AppCompatImageView>(R.id.btnBack).setOnClickListener { this.finish() }

        name = intent.getStringExtra("name") ?: ""
        image = intent.getStringExtra("image") ?: ""
        email = intent.getStringExtra("email") ?: ""
        socialId = intent.getStringExtra("socialId") ?: ""
        if (intent.hasExtra("password")) {
            password = intent.getStringExtra("password") ?: ""
        }
        // Chooses the id key in doRegister: true sends g_id, false sends fb_id.
        isGoogle = intent.getBooleanExtra("google", false)

        findViewById<MaterialButton>(R.id.btnContinue).setOnClickListener {
            mobile = findViewById<EditText>(R.id.edtMobile).text.toString()
            if (mobile.isNotEmpty()) {
                // Only the character count is checked, so "9876543210" passes and the 9-character
                // "987654321" shows the validity toast.
                if (mobile.length == 10) {
                    referal_code = findViewById<EditText>(R.id.edtReferralCode).text.toString()
                    doRegister()
                } else {
                    showToast(this@MobileActivity, "Enter valid mobile number")
                }
            } else {
                showToast(this, "Enter Mobile Number")
            }
        }
    }

    private fun doRegister() {
        dialog.show()
        val request = JsonObject()
        request.addProperty("fullname", name)
        request.addProperty("phone_number", mobile)
        request.addProperty("email", email)
        // The country code is fixed, so the number is always sent as a local number with "+91".
        request.addProperty("code", "+91")
        request.addProperty("referral_code", referal_code)
        // Social sign-up sends the provider id instead of a password
        if (socialId.length > 0) {
            if (isGoogle)
                request.addProperty("g_id", socialId)
            else
                request.addProperty("fb_id", socialId)
        } else {
            request.addProperty("password", password)
        }

        // A new scope is created on each call and is not tied to the activity lifecycle;
        // withContext moves the dialog and preference work onto the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val result: ApiResult<UserModel> =
                safeApiCall(RetrofitFactory.service.registerAsync(request))
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                if (result is ApiResult.Success) {
                    // If the body has no data, an empty Data is used, so every null field skips
                    // its preference write, but socialLogin and isLoggedIn are still set to true.
                    val data = result.data?.data ?: UserModel.Data()
                    data.userId?.let { setPreference(this@MobileActivity, "userId", it) }
                    data.first_name?.let { setPreference(this@MobileActivity, "first_name", it) }
                    data.last_name?.let { setPreference(this@MobileActivity, "last_name", it) }
                    data.email?.let { setPreference(this@MobileActivity, "userEmailId", it) }
                    data.phoneNumber?.let { setPreference(this@MobileActivity, "phoneNumber", it) }
                    setPreference(this@MobileActivity, "socialLogin", true)
                    data.code?.let { setPreference(this@MobileActivity, "countryCode", it) }
                    setPreference(this@MobileActivity, "isLoggedIn", true)
                    // The OTP screen gets the otp value from the server response as its "otp"
                    // extra.
                    startActivity(
                        Intent(
                            this@MobileActivity,
                            OtpActivity::class.java
                        ).putExtra("otp", result.data!!.otp)
                    )
                } else if (result is ApiResult.ApiError) {
                    showToast(this@MobileActivity, result.error.message)
                } else if (result is ApiResult.Error) {
                    // Other failures are only logged; the dialog is already dismissed and the user
                    // sees no message.
                    result.exception.printStackTrace()
                }
            }
        }
    }

    override fun currentLocation(location: Location?) {
        this.location = location!!
    }

    override fun locationOn() {

    }

    override fun locationCancelled() {

    }

    /**
     * Pairs with onResume so location updates run only while the activity is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        easyWayLocation.endUpdates()
    }

    override fun onResume() {
        super.onResume()
        easyWayLocation.startLocation()
    }
}
