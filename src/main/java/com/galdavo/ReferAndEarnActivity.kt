/*
 * Shows the signed-in user's referral code and lets them share it through the system share sheet.
 * onCreate sets up the toolbar and buttons, then calls getReferalCode. That method posts the
 * stored user id on an IO coroutine, converts the response with safeApiCall, and returns to the
 * main thread to hide the progress dialog and fill code and txtReferCode. The invite button reads
 * code only when tapped, so it shares whatever value code holds at that moment.
 */
package com.galdavo

import android.content.Intent
import android.os.Bundle
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setTransparentStatusBar
import com.google.gson.JsonObject
import com.swipe_back.SwipeBackActivity
import com.utils.AlertUtil
import com.utils.ProgressDialog
import kotlinx.android.synthetic.main.activity_refer_and_earn.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReferAndEarnActivity : SwipeBackActivity() {

    /**
     * Created lazily on its first show, after the activity exists, so the dialog is built with a
     * usable activity context.
     */
    val dialog: ProgressDialog by lazy {
        ProgressDialog(this)
    }
    /**
     * Stays empty until the referral request succeeds, so an invite tapped earlier builds the link
     * and message with an empty code.
     */
    var code : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_and_earn)
        setTransparentStatusBar(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { onBackPressed() }


        btnTermsCondition.setOnClickListener {
            startActivity(Intent(this, TermsConditionActivity::class.java))
        }

        btnInvite.setOnClickListener {

            val shareLink = "http://203.0.113.10/invite/" + code

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "share")
                putExtra(
                    Intent.EXTRA_TEXT,
                    "Hey, I found a cool app Tastyfy for food order \n$shareLink \nuse this referal code ${code} for register and get credits worth 100 Rs. "
                )
            }

            startActivity(Intent.createChooser(shareIntent, "Share via"))
        }


        getReferalCode()
    }


    private fun getReferalCode() {

        dialog.show()

        // Runs the request on the IO dispatcher so the network call does not block the UI thread.
        CoroutineScope(Dispatchers.IO).launch {

            val jsonObject = JsonObject()


            jsonObject.addProperty("user_id", getPreferenceString(this@ReferAndEarnActivity,"userId"))

            //request the referral code of the current user
            val response = RetrofitFactory.service.getReferralCode(
                jsonObject,
                RetrofitFactory.credentials
            )

            val result = response.safeApiCall()
            // Switches back to the main thread because views and the dialog must be touched there;
            // the dialog is dismissed before the when, so it closes on success, API error and
            // exception alike.
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {

                        try {


                            // If the body or its inner data is null, the !! throws and the empty
                            // catch leaves both code and the label unchanged.
                            code = result.data?.data!!.referral_code

                            txtReferCode.text = result.data?.data!!.referral_code


                        } catch (i: Exception) {
                        }

                    }
                    is ApiResult.ApiError -> {
                        AlertUtil.showAlert(
                            this@ReferAndEarnActivity,
                            result.error.message
                        )

                    }
                    is ApiResult.Error -> result.exception.printStackTrace()
                }
            }
        }

    }
}
