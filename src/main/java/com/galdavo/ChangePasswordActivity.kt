/*
 * Lets a signed-in user change their password. The update button reads three text fields and
 * checks, in order, that none is blank and that the confirmation equals the new password; the
 * first failed check shows a toast and stops. Once all checks pass, changePassword builds a JSON
 * body with the stored user id, shows a progress dialog and sends the request on the IO
 * dispatcher. It then switches to the main thread to close the dialog and report the outcome.
 */
package com.galdavo

import android.os.Bundle
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setTransWhiteStatusBar
import com.eldevio.showToast
import com.google.gson.JsonObject
import com.swipe_back.SwipeBackActivity
import com.utils.AlertUtil
import com.utils.PasswordValidator
import com.utils.ProgressDialog
import kotlinx.android.synthetic.main.activity_change_password.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangePasswordActivity : SwipeBackActivity() {

    private val passwordRegex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#\$%^&+=])(?=\\\\S+\$).{8,}\$"
    var currentPassword = ""
    var newPassword = ""
    var passwordValidator = PasswordValidator()
    var newConfirmPassword = ""

    /**
     * Built on first use in changePassword, and the same dialog instance is reused for every later
     * request.
     */
    val dialog: ProgressDialog by lazy {
        ProgressDialog(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        setTransWhiteStatusBar(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        btnUpdate.setOnClickListener {

            // Values are read again on every tap and are not trimmed, so isBlank rejects input
            // that is only spaces, but surrounding spaces still count in the match check below.
            currentPassword = edtOld.text.toString()
            newPassword = edtNew.text.toString()
            newConfirmPassword = edtReNew.text.toString()

            if (currentPassword.isBlank()) {
                showToast(this@ChangePasswordActivity, "Please enter old password")
                return@setOnClickListener
            }

            if (newPassword.isBlank()) {
                showToast(this@ChangePasswordActivity, "Please enter new password")
                return@setOnClickListener
            }

            if (newConfirmPassword.isBlank()) {
                showToast(this@ChangePasswordActivity, "Please enter confirm new password")
                return@setOnClickListener
            }

            // The comparison is exact and case-sensitive, so "Abc12345" and "abc12345" fail here.
            if (newConfirmPassword != newPassword) {
                showToast(this@ChangePasswordActivity, "Password should match new password")
                return@setOnClickListener
            }

            changePassword(currentPassword, newPassword)

        }

    }



    private fun changePassword(currentPassword: String, newPassword: String) {
        val request = JsonObject()
        request.addProperty("user_id", getPreferenceString(this,"userId") )
        request.addProperty("current_password", currentPassword)
        request.addProperty("new_password", newPassword)
        dialog.show()
        // The network call runs off the main thread, so all view updates wait for the
        // withContext(Dispatchers.Main) block below.
        CoroutineScope(Dispatchers.IO).launch {
            val result = RetrofitFactory.service.changePassword(
                request,
                RetrofitFactory.credentials
            ).safeApiCall()
            withContext(Dispatchers.Main) {
                // The dialog is dismissed before the branch, so it closes whatever the result type
                // is.
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        result.data?.message?.let { showToast(this@ChangePasswordActivity, it) }
                        // The inputs are cleared only on success, so after an error the typed
                        // values stay in place.
                        edtNew.setText("")
                        edtOld.setText("")
                        edtReNew.setText("")
                    }
                    is ApiResult.ApiError -> {
                        // Every ApiResult.ApiError shows this same fixed message.
                        AlertUtil.showAlert(
                            this@ChangePasswordActivity,
                            "Old password is incorrect"
                        )
                    }
                    is ApiResult.Error -> {
                        // Only the stack trace is printed, so the user sees just the dialog
                        // closing.
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }
}
