/*
 * Takes a payment in three requests and then confirms the order. createPaymentOrder gets a payment
 * order id from the server, and openCheckout passes that id and the amount to the checkout. The
 * checkout's callbacks then call reportPayment with the outcome. Only a success that the server
 * accepts leads to confirmOrder, which sends the intent's address, delivery type, slot and tip and
 * opens the confirmation screen. paymentOrderId links these steps, so they must run in this order.
 * Each request shows the spinner, runs on the IO dispatcher and finishes on the main thread.
 */
package com.galdavo

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.showToast
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.talteRex.RetrofitFactory
import com.utils.AlertUtil
import com.utils.ProgressDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Pays for an order whose address is set: the server creates the payment order, the checkout
 * takes the payment, and the payment's outcome is reported; a paid order is confirmed and the
 * confirmation screen opens. An unpaid one stays unconfirmed on this screen.
 */
class PaymentMethodActivity : AppCompatActivity(), PaymentResultListener {

    private val dialog by lazy { ProgressDialog(this) }
    /**
     * Read from the launching intent on first use; a missing extra becomes "".
     */
    private val orderId by lazy { intent.getStringExtra("order_id").orEmpty() }
    private val total by lazy { intent.getStringExtra("total").orEmpty() }
    /**
     * Stays empty until createPaymentOrder succeeds; both the checkout options and the payment
     * report send it.
     */
    private var paymentOrderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_method)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.txtTotal).text = "₹ $total"
        findViewById<TextView>(R.id.txtItemCount).text = "${intent.getStringExtra("total_item").orEmpty()} item(s)"
        findViewById<MaterialButton>(R.id.btnPay).setOnClickListener { createPaymentOrder() }
    }

    private fun createPaymentOrder() {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val json = JsonObject().apply {
                addProperty("user_id", getPreferenceString(this@PaymentMethodActivity, "userId"))
                addProperty("order_id", orderId)
                addProperty("amount", total)
            }
            val result = safeApiCall(RetrofitFactory.service.getOrderID(json, RetrofitFactory.credentials))
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        paymentOrderId = result.data.order_id
                        openCheckout()
                    }
                    is ApiResult.ApiError -> AlertUtil.showAlert(this@PaymentMethodActivity, result.error.message)
                    is ApiResult.Error -> result.exception.printStackTrace()
                }
            }
        }
    }

    private fun openCheckout() {
        // For total "249.50" the amount is 24950; rounding rather than truncating keeps a product
        // just below a whole number from losing a paisa.
        val options = JSONObject().apply {
            put("name", getString(R.string.app_name))
            put("order_id", paymentOrderId)
            put("currency", "INR")
            // The checkout takes the amount in paise.
            put("amount", Math.round(total.toDouble() * 100))
            put("prefill", JSONObject().apply {
                put("email", getPreferenceString(this@PaymentMethodActivity, "userEmailId"))
                put("contact", getPreferenceString(this@PaymentMethodActivity, "phoneNumber"))
            })
        }
        // The outcome comes back through onPaymentSuccess or onPaymentError, since this activity
        // is the PaymentResultListener.
        Checkout().open(this, options)
    }

    /**
     * The order is confirmed only if the server accepts this report; an alert here stops the flow
     * before confirmation.
     */
    override fun onPaymentSuccess(razorpayPaymentID: String) {
        reportPayment(razorpayPaymentID, "success") { confirmOrder(razorpayPaymentID) }
    }

    /**
     * A failure is reported with an empty payment id. The toast shows only after the server
     * accepts that report, and the screen stays open so Pay can be pressed again.
     */
    override fun onPaymentError(code: Int, response: String) {
        reportPayment("", "failed") { showToast(this, "Payment was not completed: $response") }
    }

    /**
     * then runs on the main thread and only after a success; an API error alerts and an exception
     * only prints its trace, so both skip it.
     */
    private fun reportPayment(paymentId: String, status: String, then: () -> Unit) {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val json = JsonObject().apply {
                addProperty("order_id", orderId)
                addProperty("razorpay_order_id", paymentOrderId)
                addProperty("payment_id", paymentId)
                addProperty("status", status)
            }
            val result = safeApiCall(RetrofitFactory.service.paymentStatus(json, RetrofitFactory.credentials))
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> then()
                    is ApiResult.ApiError -> AlertUtil.showAlert(this@PaymentMethodActivity, result.error.message)
                    is ApiResult.Error -> result.exception.printStackTrace()
                }
            }
        }
    }

    /**
     * Intent extras that are missing are sent as "", and the "timeSlot" extra goes under
     * "time_slot".
     */
    private fun confirmOrder(paymentId: String) {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val json = JsonObject().apply {
                addProperty("order_id", orderId)
                addProperty("address_id", intent.getStringExtra("address_id").orEmpty())
                addProperty("delivery_type", intent.getStringExtra("delivery_type").orEmpty())
                addProperty("time_slot", intent.getStringExtra("timeSlot").orEmpty())
                addProperty("tip", intent.getStringExtra("tip").orEmpty())
                addProperty("payment_id", paymentId)
            }
            val result = safeApiCall(RetrofitFactory.service.confirmOrder(json, RetrofitFactory.credentials))
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        // Finishing here keeps back from the confirmation screen from returning to
                        // payment.
                        startActivity(Intent(this@PaymentMethodActivity, OrderConfirmationActivity::class.java).putExtra("order_id", orderId))
                        finish()
                    }
                    is ApiResult.ApiError -> AlertUtil.showAlert(this@PaymentMethodActivity, result.error.message)
                    is ApiResult.Error -> result.exception.printStackTrace()
                }
            }
        }
    }
}
