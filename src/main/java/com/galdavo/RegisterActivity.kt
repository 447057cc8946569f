/*
 * Runs the sign-up screen: it reads the form fields, checks them in a fixed order and sends one
 * JSON request to the register endpoint on an IO coroutine. Results come back on the main thread.
 * On success, the returned user fields, the chosen gender and a logged-in flag are stored with
 * setPreference, and OtpActivity opens with the returned otp. The screen also toggles password
 * visibility and tracks gender through two radio buttons. It also holds helpers for an
 * 18-years-back date picker, whole-year age calculation, hiding the keyboard and email checking.
 */
package com.galdavo

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.noNetworkConnection
import com.eldevio.safeApiCall
import com.eldevio.setPreference
import com.eldevio.showToast
import com.google.gson.JsonObject
import com.models.UserModel
import com.utils.PasswordValidator
import com.utils.ProgressDialog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_register.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegisterActivity : AppCompatActivity() {
    /**
     * Changing inputType can replace an EditText's typeface, so this font is set again after each
     * visibility switch. The !! throws if the font resource cannot be loaded.
     */
    private val tf: Typeface by lazy { ResourcesCompat.getFont(this@RegisterActivity, R.font.regular)!! }
    /**
     * Created on first use. Each request shows it before starting and dismisses it on the main
     * thread once a result of any kind arrives.
     */
    val dialog : ProgressDialog by lazy { ProgressDialog(this) }
    /**
     * 0 means the password is masked and the eye icon is shown; 1 means it is readable. Each click
     * flips between the two.
     */
    private var showPassword = 0
    lateinit var startTime: DatePickerDialog
    /**
     * Fixed value sent as "code" in every register request; the form has no country field.
     */
    private val countryCode = "91"
    var age :Int = 0
    /**
     * 1 for male, 2 for female, written only by the radio listeners. It is already 1 once onCreate
     * ends.
     */
    var gender =0

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        btnBack.setOnClickListener { onBackPressed() }

        btnSeePassword.setOnClickListener {
            if (showPassword == 0) {
                showPassword = 1
                btnSeePassword.setImageResource(R.drawable.icon_password_hide)

                // The text is saved before the input type changes and put back afterwards, so the
                // content survives and the cursor can be moved to its end.
                val edtPasswordText = edtPassword.text.toString()

                edtPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Plain text class without the password variation, so the characters show.
                edtPassword.inputType = (TYPE_CLASS_TEXT)
                edtPassword.setText(edtPasswordText)
                edtPassword.typeface = tf

                edtPassword.setSelection(edtPasswordText.length)
            } else {
                showPassword = 0

                // Set show password icon to visible
                btnSeePassword.setImageResource(R.drawable.icon_password_eye)
                // Get current edit text to hide password
                val edtPasswordText = edtPassword.text.toString()

                // Set the edit text transformation
                edtPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                // Adding the password variation back makes the field behave as a password field
                // again.
                edtPassword.inputType = (TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD)
                edtPassword.setText(edtPasswordText)
                edtPassword.typeface = tf

                // Set cursor to end of edit text to edit the password
                edtPassword.setSelection(edtPasswordText.length)
            }
        }

        btnContinue.setOnClickListener {
            val firstName = edtFirstName.text.toString().trim()
            val lastName = edtLastName.text.toString().trim()
            val email = edtEmail.text.toString().trim()
            val mobileNo = edtMobile.text.toString().trim()
            val password = edtPassword.text.toString().trim()
            val referralCode = edtReferralCode.text.toString().trim()
            // This local shadows the age field; the field is only assigned inside the else branch.
            val age  = edtdob.text.toString()

            // The checks run top to bottom and only the first failing one shows a toast. For
            // example, when offline with every field empty, only the no-internet message appears.
            // An address like "a@b" passes the blank check but fails isValidEmail, giving the same
            // enter_email message.
            when {
                noNetworkConnection(this)-> showToast(this,getString(R.string.no_internet))
                firstName.isBlank()-> showToast(this,getString(R.string.enter_first_name))
                lastName.isBlank()-> showToast(this,getString(R.string.enter_last_name))
                email.isBlank()-> showToast(this,getString(R.string.enter_email))
                !isValidEmail(email)-> showToast(this,getString(R.string.enter_email))
                age.isBlank()-> showToast(this,"Please enter age")
                mobileNo.isBlank()-> showToast(this,getString(R.string.enter_mobile_number))
                // The number must be exactly 10 characters, so "98765" is rejected. The country
                // code is added separately.
                mobileNo.length != 10-> showToast(this,getString(R.string.enter_mobile_number))
                password.isBlank()-> showToast(this,getString(R.string.enter_password))

                else->{
                    // Integer.parseInt needs the edtdob text to be a plain whole number such as
                    // "25". That value is stored in the field and sent back out as the string
                    // "25".
                    this.age=Integer.parseInt(age)
                    doRegister(firstName,lastName,email,mobileNo,countryCode,password,referralCode,this.age.toString(),gender.toString())
                }
            }
        }
        btnSignIn.setOnClickListener { onBackPressed() }

        // Both listeners are registered before the radio_male.isChecked call below, so that call
        // already fires one of them.
        radio_female.setOnCheckedChangeListener({ buttonView, isChecked ->
            if (isChecked) {
                gender = 2
            }
        })

        radio_male.setOnCheckedChangeListener({ buttonView, isChecked ->
            if (isChecked) {
                gender = 1
            }
        })

        // Makes male the default; the listener above sets gender to 1 right away.
        radio_male.isChecked = true
    }

    /**
     * Reads the userId and phoneNumber that a successful doRegister stores. It sends them on an IO
     * coroutine and switches back to the main thread for the dialog and toasts. An Error result
     * only prints a stack trace and shows the user nothing.
     */
    private fun sendOtp(){
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val requestJson= JsonObject()
            requestJson.addProperty("user_id", getPreferenceString(this@RegisterActivity,"userId"))
            requestJson.addProperty("phone", getPreferenceString(this@RegisterActivity,"phoneNumber"))
            val result = safeApiCall(RetrofitFactory.service.sendOtp(requestJson))
            withContext(Dispatchers.Main){
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        showToast(this@RegisterActivity,"Verification code sent successfully")
                    }
                    is ApiResult.ApiError -> {
                        showToast(this@RegisterActivity,result.error.message)
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * User Register
     *
     * @param fname first name
     * @param lname last name
     * @param email user email
     * @param mobile user mobile number
     * @param code user country code
     * @param password user password
     * @param referralCode user referral code
     * @param age user age
     * @param gender user gender
     */
    private fun doRegister(fname: String, lname: String, email: String, mobile: String, code: String,
                           password: String, referralCode: String,age: String,gender: String) {
        // The JSON is built on the calling thread before the coroutine starts. Age and gender go
        // out as strings, matching the String parameters.
        val requestJson= JsonObject()
        requestJson.addProperty("first_name", fname)
        requestJson.addProperty("last_name", lname)
        requestJson.addProperty("phone_number", mobile)
        requestJson.addProperty("email", email)
        requestJson.addProperty("code", code)
        requestJson.addProperty("password", password)
        requestJson.addProperty("referral_code", referralCode)
        requestJson.addProperty("age", age)
        requestJson.addProperty("gender", gender)
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val result = safeApiCall(RetrofitFactory.service.registerAsync(requestJson))
            withContext(Dispatchers.Main){
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        // If the body or its data is null, an empty Data is used, so every let
                        // below skips. Only gender and isLoggedIn are then written.
                        val data =result.data?.data?:UserModel.Data()
                        data.userId?.let { setPreference(this@RegisterActivity, "userId",it ) }
                        data.first_name?.let { setPreference(this@RegisterActivity, "first_name", it) }
                        data.last_name?.let { setPreference(this@RegisterActivity, "last_name", it) }
                        data.email?.let { setPreference(this@RegisterActivity, "userEmailId", it) }
                        data.phoneNumber?.let { setPreference(this@RegisterActivity, "phoneNumber", it) }
                        data.code?.let { setPreference(this@RegisterActivity, "countryCode",it) }
                        data.age?.let { setPreference(this@RegisterActivity, "age", it) }
                        // Gender comes from the argument sent in the request, not from the
                        // response.
                        setPreference(this@RegisterActivity, "gender", gender)

                        // The user is marked logged in before the OTP screen opens.
                        setPreference(this@RegisterActivity,"isLoggedIn", true)
                        // The response's otp is passed under the extra key "otp". finish() then
                        // takes this screen off the back stack.
                        startActivity(Intent(this@RegisterActivity,OtpActivity::class.java).putExtra("otp", result.data!!.otp))
                        finish()
                    }
                    is ApiResult.ApiError -> {
                        showToast(this@RegisterActivity,result.error.message)
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun datePicker() {
        // The picker opens on the date 18 years before today. The chosen date is written as
        // dd/MM/yyyy, so the 5th of month 3 in year 2000 becomes "05/03/2000". monthOfYear is
        // zero-based, as Calendar.set expects.
        val formatter = SimpleDateFormat("dd/MM/yyyy")
        var newCalendar = Calendar.getInstance()
        newCalendar.add(Calendar.YEAR, -18)
        startTime = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val newDate = Calendar.getInstance()
                newDate.set(year, monthOfYear, dayOfMonth)
                edtdob.setText(formatter.format(newDate.time).toString())
            },
            newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
            newCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // startTime is assigned on every call. Because it is lateinit, reading it before the first
        // datePicker call throws.
        startTime.show()
    }

    /**
     * Subtracts the birth year from the current year, then takes one off if this year's birthday
     * has not come yet. For example, with a 30-year gap, the same month, a birth day of 20 and
     * today's day 10, the result is 29.
     */
    fun getAge(date: String): Int {
        val formatter = SimpleDateFormat("dd/MM/yyyy")

        try {
            val date = formatter.parse(date)

            val now = Calendar.getInstance()
            val dob = Calendar.getInstance()
            dob.time = date
            // require throws IllegalArgumentException for a future date. The catch below handles
            // only ParseException, so this one propagates to the caller.
            require(!dob.after(now)) { "Can't be born in the future" }
            var year = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
            val monOfYear = now.get(Calendar.MONTH) - dob.get(Calendar.MONTH)
            val dayOfMon = now.get(Calendar.DAY_OF_MONTH) - dob.get(Calendar.DAY_OF_MONTH)
            if (monOfYear < 0) {
                year--
            } else if (monOfYear == 0 && dayOfMon < 0) {
                year--
            }
            return year

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Reached only when the text cannot be parsed as dd/MM/yyyy.
        return 0
    }


    fun hideKeyboard(activity: Activity) {
        val imm: InputMethodManager =
            activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        // A flags value of 0 asks for a plain hide, with no extra conditions.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * isValidEmail
     *
     * @param target check if target is email
     * @return true if target is a non-empty valid email address
     */
    fun isValidEmail(target: CharSequence?): Boolean {
        // Null or empty input returns false without running the pattern.
        return if (android.text.TextUtils.isEmpty(target)) {
            false
        } else {
            android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    var passwordValidator = PasswordValidator()
    /**
     * The lookaheads require a lowercase letter, an uppercase letter and one of @ # $ %, with 8 to
     * 20 characters in total. The \$ escapes Kotlin's string-template sign.
     */
    private val passwordRegex = "((?=.*\\\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#\$%]).{8,20})"
}
