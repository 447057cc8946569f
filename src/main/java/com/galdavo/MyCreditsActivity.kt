/*
 * Loads the signed-in user's credit balance and credit transaction history and shows them on one
 * screen. onCreate sets up the toolbar and the list, then starts a single fetch. The request runs
 * in an IO coroutine, and its result goes back to the main thread. There the progress dialog is
 * closed and one of three things happens: the list and balance are filled, the server's error
 * message is shown in an alert, or the exception is logged.
 */
package com.galdavo

import android.os.Bundle
import com.meldeto.CreditsAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setTransWhiteStatusBar
import com.google.gson.JsonObject
import com.swipe_back.SwipeBackActivity
import com.utils.AlertUtil
import com.utils.ProgressDialog
import kotlinx.android.synthetic.main.activity_my_credits.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyCreditsActivity : SwipeBackActivity()
{
    val dialog by lazy { ProgressDialog(this) }
    val adapter by lazy { CreditsAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_credits)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setTransWhiteStatusBar(this)
        // This is the same lazily created adapter that the fetch fills later, so rows added on
        // success appear in this list.
        rvCreditTransactions.adapter = adapter
        getReferalCode()
    }

    private fun getReferalCode() {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val json = JsonObject()
            json.addProperty("user_id", getPreferenceString(this@MyCreditsActivity,"userId"))
            // RetrofitFactory.credentials builds the value of an HTTP Basic Authorization header from
            // the user name and password in the settings.
            val request = RetrofitFactory.service.getCreditPoints(json, RetrofitFactory.credentials)
            val result = safeApiCall(request)
            // The dialog, adapter and text view are touched only after switching to the main
            // thread.
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                if (result is ApiResult.Success)
                    // Any failure while reading the success payload, such as a missing data
                    // object, is caught here and leaves the list and balance as they were.
                    try {
                        adapter.addAll(result.data!!.data.credit_transaction_history)
                        txtBalance.text = result.data?.data!!.total_credit.toString()
                    } catch (e: Exception) {

                    }
                else if (result is ApiResult.ApiError)
                    AlertUtil.showAlert(this@MyCreditsActivity, result.error.message)
                else if (result is ApiResult.Error)
                    result.exception.printStackTrace()
            }
        }
    }
}
