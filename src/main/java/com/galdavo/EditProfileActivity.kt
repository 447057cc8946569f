/*
 * Lets the signed-in user edit name, phone, age, gender and profile photo, prefilling the form
 * from stored preferences and saving the server's reply back into them. A phone number that
 * differs from the stored one must pass an OTP round trip first: the change-number dialog sends a
 * code and opens the verify dialog, and only a successful verification sets isVerified, which the
 * update button checks before calling editProfile. Photos come from the camera or gallery once
 * permissions are granted; onActivityResult compresses the file in mFileTemp, base64-encodes it
 * into image, and editProfile attaches it as a data URI. Network calls run in IO coroutines and
 * switch to the main thread to update views and dismiss the shared progress dialog.
 */
package com.galdavo

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceBoolean
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setPreference
import com.eldevio.setTransparentStatusBar
import com.eldevio.showToast
import com.google.gson.JsonObject
import com.thebrownarrow.permissionhelper.ActivityManagePermission
import com.thebrownarrow.permissionhelper.PermissionResult
import com.utils.AlertUtil
import com.utils.CountDownTimerView
import com.utils.GlideApp
import com.utils.InternalStorageContentProvider
import com.utils.ProgressDialog
import id.zelory.compressor.Compressor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_edit_profile.*
import kotlinx.android.synthetic.main.dialog_change_mobile.*
import kotlinx.android.synthetic.main.dialog_verify_otp.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

/**
 * Extends ActivityManagePermission so that askCompactPermissions can gate photo picking on the
 * runtime permission result.
 */
class EditProfileActivity : ActivityManagePermission() {

    /**
     * Target file for the next photo; it is reassigned before each pick, and onActivityResult
     * reads whichever file is current when the result arrives.
     */
    lateinit var mFileTemp: File
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    val REQUEST_CODE_TAKE_PICTURE = 2
    val REQUEST_CODE_GALLERY = 1
    /**
     * Set to 1 for male or 2 for female by the radio listeners; the 0 default is replaced in
     * onCreate, because one radio is always checked there.
     */
    var gender: Int = 0
    var age: Int = 0
    /**
     * Compressed copy made by Compressor; its bytes become the base64 text in image.
     */
    lateinit var file: File
    internal var path: String? = null
    /**
     * True only after otpVerify succeeds, and reset to false whenever a number is submitted in the
     * change dialog.
     */
    var isVerified: Boolean = false

    /**
     * Phone number stored at load time; btnUpdate compares the entered number with it to decide
     * whether OTP verification is required.
     */
    var shared_pref: String = ""
    var phone: String = ""
    var first_name: String = ""
    var last_name: String = ""
    /**
     * Filled from the updateProfile response.
     */
    var otp: String = ""
    /**
     * Base64 JPEG of the chosen photo; while empty, editProfile leaves profile_image out of the
     * request.
     */
    var image: String = ""


    /**
     * Points at txtPhone; the change dialog writes the new number here and btnUpdate reads it
     * back.
     */
    lateinit var txtph: TextView
    /**
     * One progress dialog is shared by all three network calls; each shows it before launching and
     * dismisses it in the main-thread block.
     */
    val dialog: ProgressDialog by lazy {
        ProgressDialog(this)
    }
    lateinit var startTime: DatePickerDialog
    /**
     * Countdown length of 30 000 ms, so Resend stays disabled for 30 seconds after each send.
     */
    private val millisecond: Long = 30000
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setTransparentStatusBar(this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            onBackPressed()

        }

        // Starting temp file; choiceAlertView and selectFromGallery replace it before a photo is
        // taken or copied.
        mFileTemp = File(Environment.getExternalStorageDirectory(), "IMG_" + System.currentTimeMillis() + ".jpg")

        edtFirstName.setText(getPreferenceString(this, "first_name"))
        edtLastName.setText(getPreferenceString(this, "last_name"))
        txtPhone.setText(getPreferenceString(this, "phoneNumber"))
        // Snapshot of the stored number, taken before any edit, used later to detect a changed
        // phone.
        shared_pref = getPreferenceString(this, "phoneNumber")
        edtEmail.setText(getPreferenceString(this, "userEmailId"))
        txtph = txtPhone
        Log.e("Streing", getPreferenceString(this, "profileImage"))
        GlideApp.with(imgUser).load(getPreferenceString(this, "profileImage")).into(imgUser)

        // Tapping the phone field opens the change dialog prefilled with the displayed number.
        inputPhone.setOnClickListener {
            openMobileDialog(txtPhone.text.toString().trim())
        }

        // These listeners are registered before the stored gender is restored below, so setting
        // isChecked there fires them and gender ends up 1 or 2.
        radio_female.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                gender = 2
            }

        }
        radio_male.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                gender = 1
            }

        }

        // The stored "age" is a plain number, not a date, and btnUpdate converts this text with
        // toInt.
        edtDob.setText(getPreferenceString(this, "age"))

        // "1" checks male and "2" checks female; any other value, including an empty string, falls
        // back to male, so gender becomes 1.
        if (getPreferenceString(this, "gender") == "1") {
            radio_male.isChecked = true
        } else if (getPreferenceString(this, "gender") == "2") {
            radio_female.isChecked = true
        } else {
            radio_male.isChecked = true
        }

        // Checks run in order and the first failure only shows a toast; the phone must be exactly
        // 10 characters, so "98765" fails with "Enter valid phone number".
        btnUpdate.setOnClickListener {
            phone = txtph.text.toString()
            first_name = edtFirstName.text.toString()
            last_name = edtLastName.text.toString()
            if (first_name.isEmpty()) {
                showToast(this, "please enter first name")
            } else if (last_name.isEmpty()) {
                showToast(this, "please enter last name")
            } else if (phone.isEmpty()) {
                showToast(this, "Please enter phone")
            } else if (phone.length != 10) {
                showToast(this, "Enter valid phone number")
            } else {
                val tempAge = edtDob.text.toString()
                if (tempAge.isEmpty()) {
                    showToast(this, "Please enter Age")
                } else {
                    age = tempAge.toInt()
                    // An unchanged number saves straight away; a changed one saves only once
                    // isVerified is true, otherwise the user is asked to verify.
                    if (shared_pref == phone) {
                        editProfile()
                    } else {
                        if (isVerified) {
                            editProfile()
                        } else {
                            showToast(this, "Please verify your phone")
                        }

                    }
                }
            }

        }

        // Social-login accounts get the email field and its label hidden; other accounts see both.
        if (getPreferenceBoolean(this, "socialLogin")) {
            inputEmail.visibility = View.GONE
            edtEmail.visibility = View.GONE
        } else {
            inputEmail.visibility = View.VISIBLE
            edtEmail.visibility = View.VISIBLE
        }

        // Camera and both storage permissions are requested together; only the granted callback
        // opens the chooser, and the denied callbacks do nothing.
        imgProfile.setOnClickListener {
            askCompactPermissions(arrayOf(
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
            ), object : PermissionResult {
                override fun permissionGranted() {
                    choiceAlertView()
                }

                override fun permissionDenied() {
                }

                override fun permissionForeverDenied() {
                }

            })
        }


    }

    /**
     * Posts user_id and phone to sendOtp; success shows a toast, an API error shows the server's
     * message, and any other failure is only printed. Called from the change dialog and from
     * Resend.
     */
    private fun sendOtp(phone: String) {

        dialog.show()
        // Network work runs on Dispatchers.IO, and withContext(Dispatchers.Main) brings the result
        // back to the UI thread before dialogs or toasts are touched.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id", getPreferenceString(this@EditProfileActivity, "userId"))
            jsonObject.addProperty("phone", phone)
            val deferredResponse = RetrofitFactory.service.sendOtp(jsonObject)
            val result = safeApiCall(deferredResponse)
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        showToast(this@EditProfileActivity, "Verification code sent successfully")
                    }
                    is ApiResult.ApiError -> {

                        showToast(this@EditProfileActivity, result.error.message)
                    }

                    is ApiResult.Error -> {
                        result.exception.printStackTrace()

                    }
                }

            }
        }

    }

    /**
     * Bottom-anchored, full-width dialog for entering a new number; the 100 ms delay moves the
     * caret to the end after the text has been laid out.
     */
    private fun openMobileDialog(phone: String) {
        val dialog = Dialog(this, R.style.MyFullDialog)
        dialog.setContentView(R.layout.dialog_change_mobile)
        dialog.setCancelable(true)
        dialog.edtChangePhone.setText(phone)
        dialog.edtChangePhone.postDelayed({ dialog.edtChangePhone.setSelection(dialog.edtChangePhone.text!!.length) }, 100)
        // isVerified is cleared first, so an earlier verification cannot carry over to a new
        // number; empty input is ignored silently, and a number that is not 10 characters shows a
        // toast.
        dialog.btnChange.setOnClickListener {
            isVerified = false
            val phone = dialog.edtChangePhone.text.toString()
            if (phone.isEmpty()) {
                return@setOnClickListener
            }
            if (phone.length != 10) {
                showToast(this, "Enter valid phone number")
                return@setOnClickListener
            }
            // On valid input, the number is shown on the main screen, the OTP dialog opens, a code
            // is requested and this dialog closes.
            txtph.text = phone
            openOtpDialog(phone)
            sendOtp(phone)
            dialog.dismiss()
        }
        dialog.edtChangePhone.requestFocus()
        // Each focus change posts a request to show the soft keyboard for the phone field.
        dialog.edtChangePhone.setOnFocusChangeListener { _, _ ->
            dialog.edtChangePhone.post {
                val imm = this.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.showSoftInput(dialog.edtChangePhone, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        // The window is sized and placed before show(); any exception during setup or show is only
        // printed.
        try {
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setGravity(Gravity.BOTTOM)
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the target number after a fixed prefix, reads the code from otpView, and passes this
     * dialog to otpVerify so a successful check can close it.
     */
    private fun openOtpDialog(phone: String) {
        val dialog = Dialog(this, R.style.MyFullDialog)
        dialog.setContentView(R.layout.dialog_verify_otp)
        dialog.setCancelable(true)
        dialog.txtMobileNo.text = String.format(" +%s %s", "91", phone)
        dialog.btnVerify.setOnClickListener {
            val otp: String = dialog.otpView.otp!!
            if (otp.isEmpty()) {
                showToast(this, "Enter OTP")
                return@setOnClickListener
            }

            otpVerify(otp, dialog)
        }
        // Resend clears the entered code, disables itself, restarts the 30-second timer and
        // requests a new code; the timer's onFinish enables it again.
        dialog.btnResend.setOnClickListener {
            dialog.otpView.setOTP("")
            dialog.btnResend.isEnabled = false
            dialog.timer.setTime(millisecond)
            dialog.timer.startCountDown()
            sendOtp(phone)
        }
        dialog.timer.setTime(millisecond)
        dialog.timer.setOnTimerListener(object: CountDownTimerView.TimerListener {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                dialog.btnResend.isEnabled = true
            }

        })

        dialog.timer.startCountDown()

        // Stops the countdown when the dialog closes, so the timer callback does not keep firing
        // on a dismissed dialog.
        dialog.setOnDismissListener {
                dialog.timer.stopCountDown()
        }
        // Closes this dialog and reopens the change dialog with the same number for correction.
        dialog.btnEditNumber.setOnClickListener {
            dialog.dismiss()
            openMobileDialog(phone)
        }

        try {
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.setGravity(Gravity.BOTTOM)
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the update payload from the fields set by btnUpdate; the photo is sent only when
     * image is non-empty, prefixed as a data:image/jpeg;base64 URI.
     */
    private fun editProfile() {
        dialog.show()
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id", getPreferenceString(this@EditProfileActivity, "userId"))
            jsonObject.addProperty("first_name", first_name)
            jsonObject.addProperty("last_name", last_name)
            jsonObject.addProperty("gender", gender)
            jsonObject.addProperty("age", age)
            if (image.isNotEmpty()){
                jsonObject.addProperty("profile_image", "data:image/jpeg;base64,${image}")
            }

            jsonObject.addProperty("phone_number", phone)
            jsonObject.addProperty("code", "+91")
            // updateProfile also takes RetrofitFactory.credentials, which sendOtp does not use.
            val deferredResponse = RetrofitFactory.service.updateProfile(jsonObject, RetrofitFactory.credentials)
            val result = safeApiCall(deferredResponse)
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        otp = result.data.otp
                        // Each response field is stored only when non-null, so a missing field
                        // leaves the earlier preference in place.
                        result.data.data.userId?.let { setPreference(this@EditProfileActivity, "userId", it) }
                        result.data.data.first_name?.let { setPreference(this@EditProfileActivity, "first_name", it) }
                        result.data.data.last_name?.let { setPreference(this@EditProfileActivity, "last_name", it) }
                        result.data.data.phoneNumber?.let { setPreference(this@EditProfileActivity, "phoneNumber", it) }
                        result.data.data.profile_photo?.let { Log.e("photo", it) }
                        result.data.data.profile_photo?.let { setPreference(this@EditProfileActivity, "profileImage", it) }
                        result.data.data.code?.let { setPreference(this@EditProfileActivity, "countryCode", it) }
                        // Age and gender are saved from the local values, not from the response,
                        // and isLoggedIn is set to true on every success.
                        setPreference(this@EditProfileActivity, "age", age.toString())
                        setPreference(this@EditProfileActivity, "gender", gender.toString())
                        setPreference(this@EditProfileActivity, "isLoggedIn", true)
                        showToast(this@EditProfileActivity, "Profile Updated Successfully")
                    }
                    is ApiResult.ApiError -> {
                        // API errors here appear as an alert rather than a toast.
                        AlertUtil.showAlert(this@EditProfileActivity, result.error.message)
                    }

                    is ApiResult.Error -> {
                        result.exception.printStackTrace()

                    }
                }

            }
        }
    }

    /**
     * dialog is the progress indicator, while dialogAlert is the OTP dialog; on success isVerified
     * is set and dialogAlert closes, and on an API error it stays open so the user can retry.
     */
    private fun otpVerify(otp: String, dialogAlert: Dialog) {
        dialog.show()
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val jsonObject = JsonObject()
            jsonObject.addProperty("user_id", getPreferenceString(this@EditProfileActivity, "userId"))
            jsonObject.addProperty("otp", otp)

            val deferredResponse = RetrofitFactory.service.otpVerifyAsync(jsonObject, RetrofitFactory.credentials)
            val result = safeApiCall(deferredResponse)
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        if (result.data != null) {
                            result.data.message
                        }

                        showToast(this@EditProfileActivity, "Phone number verified sucessfully")
                        isVerified = true
                        dialogAlert.dismiss()
                    }
                    is ApiResult.ApiError -> {
                        AlertUtil.showAlert(this@EditProfileActivity, result.error.message)
                    }

                    is ApiResult.Error -> {
                        result.exception.printStackTrace()

                    }
                }

            }
        }

    }

    /**
     * Opens a date picker preset to 18 years before today and writes the picked date into edtDob
     * as dd/MM/yyyy.
     */
    fun datePicker() {
        val dateFormatter = SimpleDateFormat("dd/MM/yyyy")
        val calendar: Calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -18)
        startTime = DatePickerDialog(this,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    val newDate = Calendar.getInstance()
                    // The picker supplies a zero-based month, matching Calendar.set, so it is
                    // passed on unchanged.
                    newDate.set(year, monthOfYear, dayOfMonth)
                    edtDob.setText(dateFormatter.format(newDate.time))
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
        startTime.show()
    }

    /**
     * Returns whole years between a dd/MM/yyyy date and today, or 0 when parsing fails; a date
     * after now fails the require check with IllegalArgumentException.
     */
    fun getAge(date: String): Int {
        val dateFormatter = SimpleDateFormat("dd/MM/yyyy")
        var age = 0
        try {
            val dob = dateFormatter.parse(date)

            val todayCalendar = Calendar.getInstance()
            val dobCalendar = Calendar.getInstance()

            dobCalendar.time = dob

            require(!dobCalendar.after(todayCalendar)) { "Can't be born in the future" }

            // Starts from the year difference and subtracts one if this year's birthday is still
            // ahead.
            age = todayCalendar.get(Calendar.YEAR) - dobCalendar.get(Calendar.YEAR)

            val month1 = todayCalendar.get(Calendar.MONTH)
            val month2 = dobCalendar.get(Calendar.MONTH)

            // For example, a 30-year difference with the birth month after the current month gives
            // 29; in the same month, a later birth day also gives 29.
            if (month2 > month1) {
                age--
            } else if (month1 == month2) {
                val day1 = todayCalendar.get(Calendar.DAY_OF_MONTH)
                val day2 = dobCalendar.get(Calendar.DAY_OF_MONTH)

                if (day2 > day1)
                    age--
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return age
    }

    internal fun choiceAlertView() {
        // Uses external storage when it is mounted and app-private filesDir otherwise, there the
        // file that InternalStorageContentProvider opens for the camera. openCamera applies the
        // same test to choose the matching output URI.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            mFileTemp = File(Environment.getExternalStorageDirectory(),
                    "IMG_" + System.currentTimeMillis() + ".jpg")
        } else {
            mFileTemp = File(filesDir, InternalStorageContentProvider.TEMP_PHOTO_FILE_NAME)
        }
        // Item 0 opens the camera and item 1 opens the gallery.
        val action = arrayOf("Take From Camera", "Select from Gallery")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Make your selection")
        builder.setItems(action) { _, which ->
            when (which) {
                0 -> openCamera()
                1 -> selectFromGallery()
            }
        }.create()
                .show()
    }

    /**
     * Picks a fresh temp file on external or internal storage, then opens an image picker;
     * onActivityResult copies the chosen image into that file.
     */
    private fun selectFromGallery() {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            mFileTemp = File(Environment.getExternalStorageDirectory(),
                    "IMG_" + System.currentTimeMillis() + ".jpg")
        } else {
            mFileTemp = File(filesDir, "IMG_" + System.currentTimeMillis() + ".jpg")
        }


        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_CODE_GALLERY)
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full image into mFileTemp; if no app can handle the
     * capture intent, the exception is only printed.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            val mImageCaptureUri: Uri?
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // The FileProvider authority is the package name plus ".provider" and must match a
                // provider declared in the manifest.
                mImageCaptureUri = FileProvider.getUriForFile(this,
                        applicationContext.packageName + ".provider", mFileTemp)
            } else {
                // Without external storage, the output URI comes from
                // InternalStorageContentProvider, which opens mFileTemp's file.
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri)
            intent.putExtra("return-data", true)
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Cancelled or failed results are ignored, leaving image and the preview unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK)
            return

        if (requestCode == REQUEST_CODE_GALLERY) {

            val inputStream: InputStream?
            val fileOutputStream: FileOutputStream?
            try {


                // The gallery returns a content URI, so its bytes are streamed into mFileTemp,
                // because Compressor works on files.
                inputStream = applicationContext.contentResolver.openInputStream(data!!.data!!)
                fileOutputStream = FileOutputStream(mFileTemp)
                copyStream(inputStream!!, fileOutputStream)

                fileOutputStream.close()
                inputStream.close()
                if (mFileTemp.path == null)
                    return
                // Compresses into a new file, encodes all of its bytes with Base64.DEFAULT, which
                // wraps lines, and previews it; the encoding is uploaded on the next update.
                file = Compressor(this).compressToFile(mFileTemp)
                if (file.exists()) {
                    BitmapFactory.decodeFile(file.absolutePath)
                    Compressor(this).compressToBitmap(file)
                    val strBase64 = Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.DEFAULT)
                    image = strBase64
                    Log.e("Image", "eexcute")
                    GlideApp.with(this).load(file).into(imgUser)

                }
            } catch (e: Exception) {
                // Any failure while copying or compressing is only logged, so image keeps its
                // previous value.
                Log.e("Image", "exception")
                e.printStackTrace()
            }


        } else if (requestCode == REQUEST_CODE_TAKE_PICTURE) {

            if (mFileTemp.path == null)
                return
            try {
                // The camera wrote to mFileTemp, through the FileProvider URI or through
                // InternalStorageContentProvider, so the photo is already in that file here.
                file = Compressor(this).compressToFile(mFileTemp)
                if (file.exists()) {
                    BitmapFactory.decodeFile(file.absolutePath)
                    Compressor(this).compressToBitmap(file)
                    val strBase64 = Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.DEFAULT)
                    image = strBase64
                    Log.e("Image", "eexcute")
                    GlideApp.with(this).load(file).into(imgUser)

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; 2500 bytes go over as 1024, 1024 and 452.
     * The caller closes both streams.
     */
    @Throws(IOException::class)
    fun copyStream(input: InputStream, output: OutputStream) {
        val buffer = ByteArray(1024)
        var bytesRead: Int = input.read(buffer)
        while (bytesRead >= 0) {
            output.write(buffer, 0, bytesRead)
            bytesRead = input.read(buffer)
        }
    }
}
