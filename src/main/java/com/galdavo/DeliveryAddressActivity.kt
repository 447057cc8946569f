/*
 * Shows the user's saved delivery addresses for an order and passes the order details, with the
 * chosen address, on to the payment screen. onCreate reads the order extras, wires the toolbar,
 * add-address and pay buttons, and attaches the adapter. onResume reloads the list each time the
 * screen comes back to the front, so an address added on the add-address screen shows up. The list
 * request runs in lifecycleScope on the IO dispatcher. Back on the main thread it either fills the
 * adapter or opens the add-address screen, once per activity instance, through the
 * addAddressOpened flag.
 */
package com.galdavo

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.DeliveryAddressAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setTransparentStatusBar
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.razorpay.Checkout
import com.utils.ProgressDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeliveryAddressActivity : AppCompatActivity() {
    private val addressAdapter: DeliveryAddressAdapter by lazy {
        DeliveryAddressAdapter()
    }

    var orderId = ""
    var total = ""
    var total_item = ""
    var delivery_type = ""
    var timeSlot = ""
    /** The add-address screen opens by itself once; back from it, the user stays on this list. */
    private var addAddressOpened = false

    private fun openAddAddressOnce() {
        // performClick returns true only when a click listener ran, so the flag is set once
        // onCreate has attached the listener that starts AddAddressActivity. onCreate always runs
        // before onResume, so the listener is in place by then.
        if (!addAddressOpened) addAddressOpened = findViewById<MaterialButton>(R.id.btnAddAddress).performClick()
    }

    val dialog: ProgressDialog by lazy {
        ProgressDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_address)
        // The order fields come in under the same keys they are forwarded with.
        orderId = intent.getStringExtra("order_id").orEmpty()
        total = intent.getStringExtra("total").orEmpty()
        total_item = intent.getStringExtra("total_item").orEmpty()
        delivery_type = intent.getStringExtra("delivery_type").orEmpty()
        timeSlot = intent.getStringExtra("timeSlot").orEmpty()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Razorpay's Checkout.preload loads its checkout resources early, before the user reaches
        // the payment step.
        Checkout.preload(applicationContext)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<MaterialButton>(R.id.btnAddAddress).setOnClickListener {
            startActivity(Intent(this, AddAddressActivity::class.java))
        }
        // The selected address id is read from the adapter only when Pay is tapped, so it reflects
        // the user's latest pick in the list.
        findViewById<MaterialButton>(R.id.btnPay).setOnClickListener {
            Log.e("timeslot",timeSlot)
            startActivity(
                Intent(
                    this,
                    PaymentMethodActivity::class.java
                ).putExtra(
                    "address_id",
                    addressAdapter.getSelectedAddressId()
                ).putExtra("delivery_type", delivery_type)
                    .putExtra("order_id", orderId).putExtra("timeSlot", timeSlot).putExtra("total",total).putExtra("total_item",total_item)
            )
        }
        setTransparentStatusBar(this)
        findViewById<RecyclerView>(R.id.rcvAddress).adapter = addressAdapter
    }

    override fun onResume() {
        super.onResume()
        // Reloading here, not in onCreate, picks up addresses saved on the add-address screen when
        // the user returns to this list.
        getAddressList()
    }

    private fun getAddressList() {
        // The dialog is shown on the main thread before the coroutine starts and is dismissed only
        // in the main-thread block below.
        dialog.show()
        // The request and the preference read run on the IO dispatcher to keep network work off
        // the main thread; leaving the screen cancels them.
        lifecycleScope.launch(Dispatchers.IO) {
            val parmas = JsonObject()
            parmas.addProperty("user_id", getPreferenceString(this@DeliveryAddressActivity, "userId"))
            val response = RetrofitFactory.getService()
                .getAddressListAsync(parmas, RetrofitFactory.credentials)
            val resultResponse = safeApiCall(response)
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                // Without any saved address (or on failure) the add-address screen is opened, the first time
                when (resultResponse) {
                    is ApiResult.Success -> {

                        val responseData = resultResponse.data
                        var list = responseData?.data
                        // A success whose body has no data is treated as an empty list, so it also
                        // leads to the add-address screen.
                        if (list == null) {
                            list = ArrayList()
                        }
                        if (list.isNotEmpty()) {
                            addressAdapter.addAll(list)
                        } else {
                            openAddAddressOnce()
                        }
                    }
                    is ApiResult.ApiError -> {
                        openAddAddressOnce()
                    }
                    is ApiResult.Error -> {
                        openAddAddressOnce()
                        // The add-address screen is opened before the stack trace is printed, so
                        // the user is sent on even when the request throws.
                        resultResponse.exception.printStackTrace()
                    }


                }
            }
        }
    }

}
