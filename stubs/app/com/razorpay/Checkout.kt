// Stand-in for Razorpay Checkout (a billing service): no payment can be made here, so every
// checkout ends unpaid, as a payment the user cancels does. The answer reaches the activity, when
// it is a PaymentResultListener, once the main thread is free.
package com.razorpay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class Checkout {

    fun open(activity: Activity, options: JSONObject) {
        val listener = activity as? PaymentResultListener ?: return
        Handler(Looper.getMainLooper()).post {
            val paymentId = gateway(options)
            if (paymentId != null) listener.onPaymentSuccess(paymentId)
            else listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled")
        }
    }

    companion object {
        const val PAYMENT_CANCELED = 0

        /** The payment service: given the checkout's options, the id of the payment made, or null. */
        var gateway: (JSONObject) -> String? = { null }

        @JvmStatic
        fun preload(context: Context) {
        }
    }
}
