/*
 * Takes a one-time code for a phone number passed in by the caller, checks it with the server and,
 * on success, opens the password reset screen. onCreate reads the phone and user_id extras, wires
 * up the buttons and starts a 30-second countdown that re-enables Resend when it finishes. Verify
 * and Resend each show the shared progress dialog and build a JSON body on an IO coroutine. Each
 * call goes through safeApiCall, then switches to Main to dismiss the dialog and handle the
 * result. onDestroy stops the countdown.
 */
package com.galdavo

import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.safeApiCall
import com.eldevio.showToast
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.gson.JsonObject
import com.otp_view.OtpTextView
import com.thebrownarrow.permissionhelper.ActivityManagePermission
import com.utils.CountDownTimerView
import com.utils.ProgressDialog

import kotlinx.android.synthetic.main.activity_otp.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


class ChangePasswordOtpActivity : ActivityManagePermission() {

    var mFusedLocationClient: FusedLocationProviderClient? = null
    var locationRequest: LocationRequest? = null
    var locationCallback: LocationCallback? = null
    val dialog by lazy { ProgressDialog(this) }
    /**
     * Countdown length in milliseconds (30 000 ms = 30 s), used for the first countdown and for
     * each restart after Resend.
     */
    private val millisecond: Long = 30000

    var mobile: String = ""
    var user_id: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        val activity = this@ChangePasswordOtpActivity

        btnEditNumber.setOnClickListener {
            onBackPressed()
        }

        // Missing extras become empty strings, so both request bodies then carry "" instead of the
        // activity failing here.
        mobile = intent.getStringExtra("phone") ?: ""
        user_id = intent.getStringExtra("user_id") ?: ""

        btnVerify.setOnClickListener {
            val str = (otpView as OtpTextView).otp
            if (str!!.isNotEmpty()) {
                otpVerify(str)
            } else {
                // An empty code gets this toast and no server call.
                activity.showToast("Enter verification code")
            }
        }

        // Clearing the field and disabling Resend before restarting the timer means another code
        // can only be requested after a full 30 seconds, when onFinish enables the button again.
        btnResend.setOnClickListener {
            otpView.setOTP("")
            btnResend.isEnabled = false
            btnResend.setTextColor(ContextCompat.getColor(activity, R.color.darkGray))
            timer.setTime(millisecond)
            timer.startCountDown()

            sendOtp()
        }

        // The number is shown with a fixed +91 prefix, but mobile itself is sent to the server
        // without it.
        txtMobileNo.text = " +91 " + mobile

        timer.setTime(millisecond)
        timer.setOnTimerListener(object : CountDownTimerView.TimerListener {
            override fun onTick(timeLeft: Long) {}
            override fun onFinish() {
                btnResend.isEnabled = true
                btnResend.setTextColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, theme))
            }
        })

        timer.startCountDown()
    }

    private fun otpVerify(otp: String) {

        dialog.show()

        CoroutineScope(Dispatchers.IO).launch {

            val jsObj = JsonObject()
            jsObj.addProperty("phone_number", mobile)
            jsObj.addProperty("otp", otp)

            // Verification keys on phone_number and otp only, not on user_id, and passes the
            // credentials from RetrofitFactory.
            val deffer = RetrofitFactory.service.otpVerifypassword(jsObj, RetrofitFactory.credentials)
            val response = safeApiCall(deffer)

            withContext(Dispatchers.Main) {

                dialog.dismiss()

                when (response) {
                    is ApiResult.Success -> {
                        if (response.data!=null){
                            response.data.message
                        }
                        // The user id given to the reset screen comes from the server response,
                        // not from the user_id extra.
                        val i = Intent(this@ChangePasswordOtpActivity, PasswordResetActivity::class.java)
                        i.putExtra("user_id", response.data!!.data.id)
                        startActivity(i)
                        finish()
                        // finishAffinity also closes the activities below this one in the task, so
                        // Back from the reset screen does not lead back into this flow.
                        finishAffinity()
                    }
                    is ApiResult.ApiError -> {
                        // Every API-level error is reported as an invalid code, whatever message
                        // the server returned.
                        showToast("Invalid varification code")
                    }
                    is ApiResult.Error -> {
                        // Other failures are only logged, so the user sees the dialog close with
                        // no message.
                        response.exception.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            mFusedLocationClient!!.removeLocationUpdates(locationCallback)
        } catch (e: Exception) {
        }
        timer.stopCountDown()
    }

    /**
     * Back simply closes this screen, returning to whatever screen started it.
     */
    override fun onBackPressed() {
        finish()
    }


    private fun sendOtp() {

        dialog.show()

        CoroutineScope(Dispatchers.IO).launch {

            val jsObj = JsonObject()
            // Resend sends user_id and phone, while verify uses the phone_number key.
            jsObj.addProperty("user_id", user_id)
            jsObj.addProperty("phone", mobile)

            val deffer = RetrofitFactory.service.sendOtp(jsObj)
            val response = safeApiCall(deffer)

            withContext(Dispatchers.Main) {

                dialog.dismiss()

                when (response) {
                    is ApiResult.Success -> {
                        showToast("Verification code sent successfully")
                    }
                    is ApiResult.ApiError -> {
                        // Unlike verify, resend errors show the server's own message.
                        showToast(response.error.message)
                    }
                    is ApiResult.Error -> {
                        response.exception.printStackTrace()
                    }
                }
            }
        }
    }
}
