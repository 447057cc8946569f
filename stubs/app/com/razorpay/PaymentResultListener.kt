// Stand-in for Razorpay Checkout (a billing service): the activity that opens the checkout is told
// how the payment ended.
package com.razorpay

interface PaymentResultListener {
    fun onPaymentSuccess(razorpayPaymentID: String)
    fun onPaymentError(code: Int, response: String)
}
