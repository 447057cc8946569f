/*
 * Confirms a placed order by showing its id with a leading '#'. The track button opens
 * HomeTabActivity with position 2, and the back key opens it without extras.
 */
package com.galdavo

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.eldevio.setTransWhiteStatusBar
import kotlinx.android.synthetic.main.activity_order_confirmation.*

class OrderConfirmationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirmation)
        setTransWhiteStatusBar(this@OrderConfirmationActivity)

        btnTrackOrder.setOnClickListener {
            startActivity(Intent(this@OrderConfirmationActivity, HomeTabActivity::class.java).putExtra("position",2))
            finish()
            // finishAffinity also closes the activities below this one in the task, so the home
            // screen is left on its own.
            finishAffinity()
        }
        val orderId = intent.getStringExtra("order_id")
        // A missing order_id extra is shown as "#null".
        txtOrderId.text = "#${orderId}"
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this@OrderConfirmationActivity, HomeTabActivity::class.java))
        finish()
        finishAffinity()
    }
}
