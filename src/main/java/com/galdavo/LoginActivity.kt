/*
 * Runs the sign-in screen: password login by email or phone, Google and Facebook sign-in, and OTP
 * requests for forgotten passwords and existing users. Each network path builds a JSON body and
 * sends it through RetrofitFactory.service on an IO coroutine, wrapped by safeApiCall. It then
 * switches to Main, dismisses the shared progress dialog and branches on ApiResult Success,
 * ApiError or Error. A successful login writes the returned user fields to preferences. It then
 * either requests an OTP (unverified phone, password login only) or asks for location permission,
 * stores one fix and its geocoded address, and opens HomeTabActivity. A social sign-in the server
 * answers with ApiError hands the profile to MobileActivity instead.
 */
package com.galdavo

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.noNetworkConnection
import com.eldevio.removePreference
import com.eldevio.safeApiCall
import com.eldevio.setPreference
import com.eldevio.showToast
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.models.UserModel
import com.thebrownarrow.permissionhelper.ActivityManagePermission
import com.thebrownarrow.permissionhelper.PermissionResult
import com.utils.CustomTypefaceSpan
import com.utils.IPAddressClassMethod
import com.utils.ProgressDialog
import com.utils.Utils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Extends ActivityManagePermission to get askCompactPermissions, which fetchLocation uses for the
 * runtime location prompt.
 */
class LoginActivity : ActivityManagePermission() {
    /**
     * Stays null until the first Facebook attempt creates it. onActivityResult forwards every
     * result through a safe call, so forwarding does nothing before then.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Assigned in onCreate before any click listener is registered, so the Google button and
     * onActivityResult always see it initialised.
     */
    lateinit var mSignInClient: GoogleSignInClient
    /**
     * One progress dialog shared by doLogin, doSocialLogin, forgotPassword, sendOtp and the
     * location fetch; each shows it, and it is dismissed on Main once the work is done. Inside
     * openForgotDialog a local variable with the same name shadows this field.
     */
    val dialog by lazy { ProgressDialog(this) }


    /**
     * These three are set only by getLatLong; onDestroy reads mFusedLocationClient and
     * locationCallback to stop updates.
     */
    var locationCallback: LocationCallback? = null
    var locationRequest: LocationRequest? = null
    var mFusedLocationClient: FusedLocationProviderClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Clears the saved address id, coordinates and address on entry, so only a fix stored by
        // getLatLong during this login is left for later screens.
        removePreference(this, "address_id")
        removePreference(this, "longitude")
        removePreference(this, "latitude")
        removePreference(this, "address")

        // Initialises the Facebook SDK before doFacebookLogin can reach LoginManager.
        FacebookSdk.sdkInitialize(applicationContext)
        printHashKey(this)

        val font2 = ResourcesCompat.getFont(this, R.font.semi_bold)
        val red = ContextCompat.getColor(this, R.color.colorAccent)


        // Email, id and profile are requested so handleSignInResult can read acct.email, acct.id,
        // displayName and photoUrl.
        val gso: GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestId().requestProfile().build()


        mSignInClient = GoogleSignIn.getClient(this, gso)


        // colour and restyle characters 21..29 of the title
        val builder: SpannableString = SpannableString(findViewById<TextView>(R.id.txtTitle).getText().toString())
        // The end index is exclusive, so the span covers indices 21 through 28, eight characters;
        // the title text must be at least 29 characters long for setSpan to accept it.
        builder.setSpan(ForegroundColorSpan(red), 21, 29, Spanned.SPAN_COMPOSING)
        // The semi_bold font must resolve, because the non-null assertion throws if getFont
        // returns null.
        builder.setSpan(CustomTypefaceSpan("", font2!!), 21, 29, Spanned.SPAN_COMPOSING)

        findViewById<TextView>(R.id.txtTitle).setText(builder)


        // Both fields are trimmed before checking. The email check comes first, so at most one
        // toast shows, and the network check runs only after both fields are filled.
        findViewById<MaterialButton>(R.id.btnLogin).setOnClickListener(View.OnClickListener {
            val email = findViewById<EditText>(R.id.edtMobileEmail).text.toString().trim()
            val password = findViewById<EditText>(R.id.edtPassword).text.toString().trim()

            if (email.isBlank()) {
                showToast(this, getString(R.string.enter_mobile_email))
            } else if (password.isBlank()) {
                showToast(this, getString(R.string.enter_password))
            } else {
                if (noNetworkConnection(this)) {
                    showToast(this, getString(R.string.no_internet))
                } else {
                    doLogin(email, password)
                }
            }
        })


        // Starts Facebook login only when a connection exists; the result arrives through
        // onActivityResult and the callback registered in doFacebookLogin.
        findViewById<AppCompatImageView>(R.id.btnFb).setOnClickListener {
            if (noNetworkConnection(this)) {
                showToast(this, getString(R.string.no_internet))
            } else {
                doFacebookLogin()
            }
        }

        // The existing-user and forgot-password buttons open the same dialog with different title
        // and description text; both end in forgotPassword.
        findViewById<MaterialButton>(R.id.btn_existing_user).setOnClickListener {
            openForgotDialog(
                "Existing user",
                "Are you exiting user? Please enter your phone number to receive OTP to reset your password."
            )
        }

        findViewById<MaterialButton>(R.id.btnForgot).setOnClickListener {
            openForgotDialog(
                "Forgot Password",
                "Forgot your password? No worries. Just enter the email or phone you used to sign in and we will sent OTP to reset your password."
            )
        }

        findViewById<MaterialButton>(R.id.btnSignUp).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        // Signs out the cached Google account before launching the sign-in intent, so the account
        // picker is offered again instead of reusing the last choice.
        findViewById<AppCompatImageView>(R.id.btnGoogle).setOnClickListener {
            if (noNetworkConnection(this)) {
                showToast(this, getString(R.string.no_internet))
            } else {
                mSignInClient.signOut()
                val signInIntent = mSignInClient.signInIntent
                // The result returns to onActivityResult tagged with RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN)
            }
        }
    }

    fun CharSequence?.isValidEmail(): Boolean {
        return !isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(
            this
        ).matches()
    }


    /**
     * Every result goes to the Facebook callback manager first, then Google results are matched by
     * RC_SIGN_IN; a cancelled or failed Google task ends here with no message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            if (task.isSuccessful) {
                // The task is already known to be successful, so its result is asserted non-null
                // and passed on.
                val acct: GoogleSignInAccount = task.result!!
                handleSignInResult(acct)
            }
        }

    }


    /**
     * Requires a non-null id and email, either of which throws on absence. Name and photo URL fall
     * back to "" when missing. Passing true makes doSocialLogin send the id as g_id.
     */
    private fun handleSignInResult(acct: GoogleSignInAccount) {
        val id = acct.id!!
        var name = ""
        try {
            name = acct.displayName!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val email = acct.email!!
        var image = ""
        try {
            image = acct.photoUrl!!.toString()
        } catch (e: Exception) {
        }
        doSocialLogin(image, name, email, id, true)
    }


    /**
     * Logs out any earlier Facebook session, starts a login asking for the public profile and
     * email, then creates a fresh CallbackManager and registers the result callback. Registration
     * follows the login call but happens before the result is forwarded from onActivityResult, so
     * the callback is in place when the result arrives.
     */
    private fun doFacebookLogin() {

        try {
            LoginManager.getInstance().logOut()
        } catch (e: Exception) {
        }

        LoginManager.getInstance()
            .logInWithReadPermissions(
                this,
                listOf(PUBLIC_PROFILE, EMAIL_PERMISSION)
            )


        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {

                // Builds a Graph "me" request for id, first_name, last_name and email and runs it
                // asynchronously. The lambda turns the response into doSocialLogin arguments with
                // isGoogle false.
                override fun onSuccess(loginResult: LoginResult) {
                    val accessToken = loginResult.accessToken
                    val request = GraphRequest.newMeRequest(
                        accessToken
                    ) { `object`, response ->
                        try {
                            // A missing id or email becomes ""; if the response has no JSON object
                            // the outer catch logs the exception and no login happens.
                            val id = if (response.jsonObject.has("id")) {
                                response.jsonObject.getString("id")
                            } else {
                                ""
                            }
                            val emailId =
                                if (response.jsonObject.has("email")) {
                                    response.jsonObject.getString("email")
                                } else {
                                    ""
                                }
                            var name = ""
                            // getString throws when either name key is missing, leaving name as
                            // "". First "Ana" and last "Ruiz" give "Ana Ruiz".
                            try {
                                val firstName =
                                    response.jsonObject.getString("first_name")
                                val lastName =
                                    response.jsonObject.getString("last_name")
                                name = "$firstName $lastName"
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            var imgValue = ""
                            try {
                                // The picture URL is built from the id alone, with no extra Graph
                                // call.
                                imgValue = "https://graph.facebook.com/$id/picture?type=large"
                            } catch (e: Exception) {
                            }

                            Log.d("Facebook", "Profile Image: $imgValue")
                            Log.d("Facebook", "Name $name")
                            Log.d("Facebook", "emailId $emailId")
                            Log.d("Facebook", "socialId: $id")

                            doSocialLogin(imgValue, name, emailId, id, false)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Parameters are attached after the request is built but before executeAsync,
                    // so the response contains only the four listed fields.
                    val parameters = Bundle()
                    parameters.putString("fields", "id,first_name,last_name,email")
                    request.parameters = parameters
                    request.executeAsync()
                }

                // Cancel and error are only logged; the user sees no toast and the progress dialog
                // was never shown.
                override fun onCancel() {
                    Log.d("Facebook", "FB_LoginResponse==> Cancel")
                }

                override fun onError(exception: FacebookException) {
                    Log.d("Facebook", "Exception_FB_LoginResponse==>" + exception.localizedMessage)
                }
            })

    }


    /**
     * Shows the progress dialog, posts phone_email, password and the device's local IP on an IO
     * coroutine, and then handles the result on Main, where views and startActivity may be used.
     */
    private fun doLogin(emailMobile: String, password: String) {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {

            val json = JsonObject().apply {
                addProperty("phone_email", emailMobile)
                addProperty("password", password)
                addProperty("ip_address", IPAddressClassMethod().getLocalIpAddress())
            }

            val data = safeApiCall(RetrofitFactory.service.loginAsync(json))
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (data) {
                    is ApiResult.Success -> {

                        // If the body or its data is null, an empty UserModel.Data is used. Every
                        // field is then null, so only the fixed flags below are written.
                        val userData = data.data?.data ?: UserModel.Data()
                        // Each profile field is stored only when non-null, so a null field leaves
                        // any earlier stored value in place.
                        userData.userId?.let {
                            setPreference(this@LoginActivity, "userId", it)
                        }

                        userData.first_name?.let {
                            setPreference(this@LoginActivity, "first_name", it)
                        }

                        userData.last_name?.let {
                            setPreference(this@LoginActivity, "last_name", it)
                        }

                        userData.email?.let {
                            setPreference(this@LoginActivity, "userEmailId", it)
                        }

                        userData.phoneNumber?.let {
                            setPreference(this@LoginActivity, "phoneNumber", it)
                        }

                        userData.age?.let {
                            setPreference(this@LoginActivity, "age", it)
                        }

                        userData.gender?.let {
                            setPreference(this@LoginActivity, "gender", it)
                        }

                        // Marks this session as a password login; doSocialLogin writes true here
                        // instead.
                        setPreference(this@LoginActivity, "socialLogin", false)

                        userData.profile_photo?.let {
                            setPreference(this@LoginActivity, "profileImage", it)
                        }

                        userData.code?.let {
                            setPreference(this@LoginActivity, "countryCode", it)
                        }
                        setPreference(this@LoginActivity, "isLoggedIn", true)

                        userData.phone_verified?.let {
                            setPreference(this@LoginActivity, "phoneVerified", it)
                        }
                        // Notification is stored as the string "true", unlike the boolean flags
                        // above.
                        setPreference(this@LoginActivity, "notification", "true")

                        // Only the value "0" routes to sendOtp, which reads the userId and
                        // phoneNumber just stored. Any other value, or none, goes on to location
                        // or home.
                        if (userData.phone_verified.equals("0")) {
                            sendOtp()
                        } else {
                            // With location services on, fetchLocation opens home itself after the
                            // permission result. Otherwise home opens at once and this screen
                            // finishes.
                            if (Utils().isLocationEnabled(this@LoginActivity)) {
                                fetchLocation()
                            } else {
                                startActivity(
                                    Intent(
                                        this@LoginActivity,
                                        HomeTabActivity::class.java
                                    )
                                )
                                finish()
                            }
                        }
                    }

                    is ApiResult.ApiError -> {
                        showToast(
                            this@LoginActivity,
                            "Your login credentials are incorrect! Please try again"
                        )
                    }
                    is ApiResult.Error -> {
                        data.exception.printStackTrace()
                        showToast(this@LoginActivity, getString(R.string.no_internet))
                    }
                }
            }
        }
    }


    /**
     * Sends only the provider id, under g_id or fb_id, plus the local IP. Name, image and email
     * are used only if the server rejects the id and the user is sent on to MobileActivity.
     */
    private fun doSocialLogin(
        image: String,
        name: String,
        email: String,
        socialId: String,
        isGoogle: Boolean
    ) {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {

            val json = JsonObject().apply {
                if (isGoogle) {
                    addProperty("g_id", socialId)
                } else {
                    addProperty("fb_id", socialId)
                }
                addProperty("ip_address", IPAddressClassMethod().getLocalIpAddress())
            }

            val data = safeApiCall(RetrofitFactory.service.socialLogin(json))
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (data) {
                    is ApiResult.Success -> {

                        // Same null fallback as doLogin: a missing body leaves every field null
                        // and only the fixed flags are stored.
                        val userData = data.data?.data ?: UserModel.Data()
                        userData.userId?.let {
                            setPreference(this@LoginActivity, "userId", it)
                        }

                        userData.first_name?.let {
                            setPreference(this@LoginActivity, "first_name", it)
                        }

                        userData.last_name?.let {
                            setPreference(this@LoginActivity, "last_name", it)
                        }

                        userData.email?.let {
                            setPreference(this@LoginActivity, "userEmailId", it)
                        }

                        userData.phoneNumber?.let {
                            setPreference(this@LoginActivity, "phoneNumber", it)
                        }

                        userData.age?.let {
                            setPreference(this@LoginActivity, "age", it)
                        }

                        userData.gender?.let {
                            setPreference(this@LoginActivity, "gender", it)
                        }
                        userData.code?.let {
                            setPreference(this@LoginActivity, "countryCode", it)
                        }
                        // Unlike doLogin, this branch stores no profile image and no phone
                        // verification, and never routes to OTP.
                        setPreference(this@LoginActivity, "isLoggedIn", true)

                        setPreference(this@LoginActivity, "socialLogin", true)
                        setPreference(this@LoginActivity, "notification", "true")


                        if (Utils().isLocationEnabled(this@LoginActivity)) {
                            fetchLocation()
                        } else {
                            startActivity(
                                Intent(
                                    this@LoginActivity,
                                    HomeTabActivity::class.java
                                )
                            )
                            finish()
                        }
                    }

                    is ApiResult.ApiError -> {
                        setPreference(this@LoginActivity, "notification", "true")
                        val intent = Intent(this@LoginActivity, MobileActivity::class.java)
                        intent.putExtra("name", name)
                        intent.putExtra("image", image)
                        intent.putExtra("email", email)
                        intent.putExtra("socialId", socialId)
                        intent.putExtra("google", isGoogle)
                        startActivity(intent)
                    }
                    is ApiResult.Error -> {
                        data.exception.printStackTrace()
                    }
                }
            }
        }
    }


    /**
     * Asks for coarse and fine location. Granted leads to getLatLong under the progress dialog;
     * denied or permanently denied goes straight to home without a location.
     */
    fun fetchLocation() {

        askCompactPermissions(arrayOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"), object : PermissionResult {
                override fun permissionGranted() {
                    //permission granted
                    try {
                        // Showing the dialog is wrapped so a failure to show it does not stop
                        // getLatLong.
                        dialog.show()

                    } catch (e: Exception) {
                    }
                    getLatLong()
                }

                override fun permissionDenied() {
                    startActivity(Intent(this@LoginActivity, HomeTabActivity::class.java))
                    finish()
                }
                override fun permissionForeverDenied() {
                    //user has denied the permission forever
                    startActivity(Intent(this@LoginActivity, HomeTabActivity::class.java))
                    finish()  }
            })
    }

    /**
     * Requests high-accuracy updates every 5000 ms. The callback acts on the first non-null
     * location: it stores latitude and longitude as strings, dismisses the dialog, geocodes and
     * stores the address, then opens home with that address. Updates are not removed here;
     * onDestroy stops them after finish.
     */
    private fun getLatLong() {

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationRequest = LocationRequest.create()
        locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest!!.interval = 5000
        locationRequest!!.fastestInterval = 5000
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // A null result only logs and waits for the next update, so the dialog stays up
                // until a usable fix arrives.
                if (locationResult == null) {
                    Log.e("is blank", "blank")
                    return
                }
                for (location in locationResult.locations) {
                    if (location != null) {

                        setPreference(
                            this@LoginActivity,
                            "latitude",
                            location.latitude.toString()
                        )
                        setPreference(
                            this@LoginActivity,
                            "longitude",
                            location.longitude.toString()
                        )

                        dialog.dismiss()
                        // getCompleteAddressString runs synchronously inside the location callback
                        // and returns "" when geocoding fails.
                        val address = getCompleteAddressString(
                            location.latitude,
                            location.longitude
                        )
                        if (address != null) {
                            setPreference(this@LoginActivity, "address", address)
                        }

                        startActivity(Intent(this@LoginActivity, HomeTabActivity::class.java).putExtra("address", address))
                        finish()
                        // One location of the result opens home once.
                        break
                    }
                }
            }
        }

        try {
            // Passing a null looper delivers callbacks on the calling thread's looper, here the
            // main thread. A SecurityException is swallowed, leaving the dialog shown with no
            // update coming.
            mFusedLocationClient!!.requestLocationUpdates(
                locationRequest,
                locationCallback,
                null
            )
        } catch (e: SecurityException) {
        }
    }

    /**
     * Stops location updates so the callback cannot fire after the activity is gone. If getLatLong
     * never ran, the null assertion throws and the catch ignores it.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            mFusedLocationClient!!.removeLocationUpdates(locationCallback)
        } catch (e: Exception) {
        }
    }

    /**
     * Asks the Geocoder for at most one address and joins its address lines, each followed by a
     * newline. Lines "12 Main St" and "Springfield" give "12 Main St\nSpringfield\n". Any
     * exception leaves the result as "".
     */
    fun getCompleteAddressString(
        LATITUDE: Double,
        LONGITUDE: Double
    ): String? {
        var strAdd = ""
        val geocoder = Geocoder(this, Locale.getDefault())
        try {
            val addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1)
            if (addresses != null) {
                val returnedAddress = addresses[0]
                val strReturnedAddress = StringBuilder("")
                // maxAddressLineIndex is inclusive, hence the closed range; when it is -1 the loop
                // does not run and the result stays "".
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

    /**
     * Opens a cancelable sheet pinned to the bottom at full width, with the given title and
     * description. Here the name dialog refers to this local sheet, not the progress dialog field.
     */
    private fun openForgotDialog(titleString: String, descriptionString: String) {

        val dialog = Dialog(this, R.style.MyFullDialog)
        dialog.setContentView(R.layout.dialog_forgot_password)
        dialog.setCancelable(true)

        dialog.findViewById<TextView>(R.id.txt_title).setText(titleString)
        dialog.findViewById<TextView>(R.id.txt_description).setText(descriptionString)

        dialog.findViewById<MaterialButton>(R.id.btnSend).setOnClickListener(View.OnClickListener {
            val email = dialog.findViewById<EditText>(R.id.edtEmail).text.toString()

            // Only an empty field is rejected; the text is sent as typed, without trimming.
            if (email.isNullOrEmpty()) {
                showToast(this, "Please enter Email or Phone")
            } else {
                // The sheet closes before forgotPassword shows the progress dialog, so the two
                // never overlap.
                dialog.dismiss()
                forgotPassword(email)
            }
        })

        // The window is asserted non-null inside the try, so a missing window logs the error and
        // the sheet is not shown.
        try {
            dialog.window!!
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setGravity(Gravity.BOTTOM)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    /**
     * Posts email_phone. On success it acts only when the body carries a message: it toasts and
     * opens ChangePasswordOtpActivity with the returned user id and phone. ApiError shows the
     * server message; a transport error is only logged.
     */
    private fun forgotPassword(emailMobile: String) {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {

            val json = JsonObject().apply {
                addProperty("email_phone", emailMobile)
            }

            val data = safeApiCall(RetrofitFactory.service.forgotPassword(json))
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (data) {
                    is ApiResult.Success -> {

                        if (data.data?.message != null) {

                            showToast(
                                this@LoginActivity,
                                "verification code sent to $emailMobile"
                            )

                            val intent =
                                Intent(this@LoginActivity, ChangePasswordOtpActivity::class.java)
                            intent.putExtra("user_id", data.data.data?.id)
                            intent.putExtra("phone", data.data.data?.phoneNumber)
                            startActivity(intent)
                        }
                    }

                    is ApiResult.ApiError -> {
                        showToast(
                            this@LoginActivity,
                            data.error.message
                        )
                    }
                    is ApiResult.Error -> {
                        data.exception.printStackTrace()
                    }
                }
            }
        }
    }


    /**
     * Sends the userId and phoneNumber read from preferences, so it relies on doLogin having
     * stored them just before. On success OtpActivity opens and this screen stays in the back
     * stack.
     */
    fun sendOtp() {

        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {


            val json = JsonObject().apply {
                addProperty("user_id", getPreferenceString(this@LoginActivity, "userId"))
                addProperty("phone", getPreferenceString(this@LoginActivity, "phoneNumber"))
            }

            val data = safeApiCall(RetrofitFactory.service.sendOtp(json))
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (data) {
                    is ApiResult.Success -> {
                        val intent = Intent(this@LoginActivity, OtpActivity::class.java)
                        startActivity(intent)
                    }

                    is ApiResult.ApiError -> {
                        showToast(this@LoginActivity, data.error.message)
                    }
                    is ApiResult.Error -> {
                        data.exception.printStackTrace()
                    }
                }
            }
        }
    }


    /**
     * Computes a SHA digest of each signing certificate of this package and logs it Base64-encoded
     * with flag 0, the default encoding, which ends in a newline. Any failure is only logged.
     */
    fun printHashKey(pContext: Context) {
        try {
            val info = pContext.packageManager.getPackageInfo(
                pContext.packageName,
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val hashKey = String(Base64.encode(md.digest(), 0))
                Log.i("TAG", "printHashKey() Hash Key: $hashKey")
            }
        } catch (e: NoSuchAlgorithmException) {
            Log.e("TAG", "printHashKey()", e)
        } catch (e: Exception) {
            Log.e("TAG", "printHashKey()", e)
        }
    }



    /**
     * RC_SIGN_IN tags the Google sign-in intent so onActivityResult can match it; the permission
     * names are the read permissions passed to the Facebook login.
     */
    private companion object {
        const val RC_SIGN_IN = 9001

        // facebook parameters
        val PUBLIC_PROFILE = "public_profile"
        val EMAIL_PERMISSION = "email"
        val USER_FRIENDS_PERMISSION = "user_friends"

    }

}
