/*
 * Collects a new password twice, requires both fields to be non-blank and equal, then sends the
 * user id and the new password to the reset endpoint off the main thread. The user id comes from
 * the launching intent's "user_id" extra, and is empty if that extra is absent. A progress dialog
 * is shown before the request and dismissed on the main thread before the result is handled. On
 * success the login screen opens; an API error shows the server's message in an alert, and any
 * other failure only prints its stack trace.
 */
package com.galdavo

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.safeApiCall
import com.eldevio.setTransWhiteStatusBar
import com.eldevio.showToast
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject
import com.swipe_back.SwipeBackActivity
import com.utils.AlertUtil
import com.utils.PasswordValidator
import com.utils.ProgressDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PasswordResetActivity : SwipeBackActivity() {
    private val passwordRegex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#\$%^&+=])(?=\\\\S+\$).{8,}$"
    var currentPassword = ""
    var newPassword = ""
    var passwordValidator = PasswordValidator()
    var newConfirmPassword = ""
    var user_id = ""
    /**
     * Lazy, so the dialog is only built on first use in changePassword, after onCreate has run.
     */
    val dialog: ProgressDialog by lazy { ProgressDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        setTransWhiteStatusBar(this@PasswordResetActivity)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        user_id = intent.getStringExtra("user_id") ?: ""

        findViewById<MaterialButton>(R.id.btnUpdate).setOnClickListener {
            newPassword = findViewById<TextInputEditText>(R.id.edtNew).text.toString()
            newConfirmPassword = findViewById<TextInputEditText>(R.id.edtReNew).text.toString()

            // The checks run in order, and the first one that fails shows its toast and sends
            // nothing; for example, "abc1" and "abc2" pass both blank checks and stop at the
            // mismatch check.
            if (newPassword.isBlank()) {
                showToast("Please enter new password")
                return@setOnClickListener
            }
            if (newConfirmPassword.isBlank()) {
                showToast("Please enter confirm password")
                return@setOnClickListener
            }
            if (newConfirmPassword != newPassword) {
                showToast("Password should match New Password")
                return@setOnClickListener
            }

            changePassword(currentPassword, newPassword)
        }
    }

    private fun changePassword(currentPassword: String, newPassword: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("user_id", user_id)
        jsonObject.addProperty("new_password", newPassword)
        dialog.show()
        // The request runs on the IO dispatcher so the network call does not block the UI thread.
        CoroutineScope(Dispatchers.IO).launch {
            val result = safeApiCall(RetrofitFactory.service.resetPassword(jsonObject, RetrofitFactory.credentials))
            // Switching back to Main is needed because the dialog, the toasts and the activity
            // launch all touch the UI.
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        showToast("Password reset successfully")
                        startActivity(Intent(this@PasswordResetActivity, LoginActivity::class.java))
                        // finish() closes this screen, and finishAffinity() then also closes the
                        // activities below it in the task that share its affinity, so that after
                        // the reset, back navigation does not return to the earlier screens.
                        finish()
                        finishAffinity()
                    }
                    is ApiResult.ApiError -> {
                        AlertUtil.showAlert(this@PasswordResetActivity, result.error.message)
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }
}
