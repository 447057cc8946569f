// Stand-in for Razorpay Checkout (a billing service): nothing to load ahead here.
package com.razorpay

import android.content.Context

class Checkout {
    companion object {
        @JvmStatic
        fun preload(context: Context) {
        }
    }
}
