/*
 * Checks that a subject and a message were typed, then posts them with the user id, name, email
 * and phone read through getPreferenceString as one JSON body, and reports the answer. The button
 * handler checks the trimmed fields in order, so an empty subject is reported before an empty
 * message. send builds and sends the body on the IO dispatcher, then returns to the main thread to
 * dismiss the spinner and show the outcome. A success toasts the server's message and closes the
 * screen; an API error shows an alert and leaves the screen open for another try.
 */
package com.galdavo

import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.showToast
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.talteRex.RetrofitFactory
import com.utils.AlertUtil
import com.utils.ProgressDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sends the user's message to the restaurant team, with the name, email and phone the app holds.
 */
class ContactUsActivity : AppCompatActivity() {

    /**
     * Built on first use, once the activity exists, and reused by every send.
     */
    private val dialog by lazy { ProgressDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        val edtSubject = findViewById<EditText>(R.id.edtSubject)
        val edtMessage = findViewById<EditText>(R.id.edtMessage)
        findViewById<MaterialButton>(R.id.btnSubmit).setOnClickListener {
            when {
                edtSubject.text.toString().trim().isEmpty() -> showToast(this, "Please enter a subject")
                edtMessage.text.toString().trim().isEmpty() -> showToast(this, "Please enter your message")
                else -> send(edtSubject.text.toString().trim(), edtMessage.text.toString().trim())
            }
        }
    }

    private fun send(subject: String, message: String) {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val json = JsonObject().apply {
                addProperty("user_id", getPreferenceString(this@ContactUsActivity, "userId"))
                // First and last names are joined by one space, so "A" and "B" give "A B".
                addProperty("name", getPreferenceString(this@ContactUsActivity, "first_name") + " " +
                        getPreferenceString(this@ContactUsActivity, "last_name"))
                addProperty("email", getPreferenceString(this@ContactUsActivity, "userEmailId"))
                addProperty("phone", getPreferenceString(this@ContactUsActivity, "phoneNumber"))
                addProperty("subject", subject)
                addProperty("message", message)
            }
            val result = safeApiCall(RetrofitFactory.service.addContactUSAsync(json, RetrofitFactory.credentials))
            // Dismissing the dialog, toasting and finishing touch the UI, so the result is handed
            // back to the main thread.
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        showToast(this@ContactUsActivity, result.data.message)
                        finish()
                    }
                    is ApiResult.ApiError -> AlertUtil.showAlert(this@ContactUsActivity, result.error.message)
                    is ApiResult.Error -> result.exception.printStackTrace()
                }
            }
        }
    }
}
