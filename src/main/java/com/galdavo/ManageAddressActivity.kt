/*
 * Lists the signed-in user's saved addresses from the server and lets the user remove or edit
 * them. Each request runs the same path: show the shared progress dialog, build a JSON body, call
 * the service through safeApiCall on the IO dispatcher, then switch to the main thread to dismiss
 * the dialog and handle the result. A successful remove or edit calls getAddressList again, so the
 * list is reloaded after every change. The list is also loaded in onResume, so it loads on first
 * start and again when returning from AddAddressActivity.
 */
package com.galdavo

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.ManageAddressAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setTransparentStatusBar
import com.eldevio.showToast
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.models.AddressListModel
import com.models.AddressModel
import com.utils.AlertUtil
import com.utils.ProgressDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ManageAddressActivity : AppCompatActivity() {


    /**
     * The first callback receives an address id and runs removeAddress only after the user
     * confirms the two-button alert. The second receives a whole address model and sends it to
     * editAddress. Being lazy, the adapter is built only on first use, which comes after the
     * activity has a context.
     */
    private val addressAdapter: ManageAddressAdapter by lazy {
        ManageAddressAdapter(
            { addrId -> AlertUtil.showDualButtonAlert(this, getString(R.string.remove_address_msg)){removeAddress(addrId)} },
            {newAddress ->  editAddress(newAddress)  })
    }

    /**
     * One dialog serves all three requests; it is shown before each launch and dismissed on the
     * main thread once a result arrives.
     */
    val dialog by lazy { ProgressDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_address)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<MaterialButton>(R.id.btnAddAddress).setOnClickListener {
            startActivity(Intent(this, AddAddressActivity::class.java))
        }
        setTransparentStatusBar(this)
        findViewById<RecyclerView>(R.id.rcvManageAddress).adapter = addressAdapter
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate is what picks up addresses added in
        // AddAddressActivity after the user comes back.
        getAddressList()
    }

    private fun getAddressList(){
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {


            val postObject = JsonObject().apply {
                // The request body is a single user_id property, read from preferences under the
                // "userId" key.
                addProperty("user_id", getPreferenceString(this@ManageAddressActivity,"userId"))
            }
            // RetrofitFactory.credentials builds an HTTP Basic Authorization header value from the
            // username and password in the settings.
            val result = safeApiCall(
                    RetrofitFactory.service.getAddressListAsync(postObject, RetrofitFactory.credentials))
            // Dialog and adapter work must happen on the main thread. Dismissing before the when
            // means the dialog closes on success, API error and exception alike.
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        val addressList = (result.data as AddressListModel?)?.data
                        // A null response body or null data field becomes an empty list, so addAll
                        // never receives null.
                        addressAdapter.addAll(addressList ?: ArrayList())
                    }
                    is ApiResult.ApiError -> {
                        // API errors are ignored
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }

    private fun removeAddress(addressId: String){
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {

            val postObject = JsonObject().apply {
                // The body carries only the id passed back from the adapter's remove callback.
                addProperty("address_id", addressId)
            }

            val result = safeApiCall(
                    RetrofitFactory.service.removeAddressAsync(postObject, RetrofitFactory.credentials))
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        val addressModel = (result.data as AddressModel?)
                        addressModel?.message
                        showToast(this@ManageAddressActivity, "Address removed successfully")
                        // Reloading here starts a new request, which shows the progress dialog
                        // again.
                        getAddressList()
                    }
                    is ApiResult.ApiError -> {
                        // API errors are ignored
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }


    private fun editAddress(model: AddressListModel.Data){
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {

            val postObject = JsonObject().apply {
                // Every field is copied from the model the adapter passed in, so any change made
                // there is what gets sent.
                addProperty("address_id", model.id)
                addProperty("address_type", model.addressType)
                addProperty("other_name", model.otherName)
                addProperty("location", model.location)
                addProperty("longitude", model.longitude)
                addProperty("latitude", model.latitude)
                addProperty("address", model.address)
                addProperty("flat_no", model.flat_no)
                addProperty("landmark", model.landmark)
                addProperty("contact_number", model.contactNumber)
                // This value is fixed at "2" for every edit, whatever the model holds.
                addProperty("is_default", "2")
            }


            val result = safeApiCall(
                    RetrofitFactory.service.editAddressAsync(postObject, RetrofitFactory.credentials))
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        val addressModel = (result.data as AddressModel?)
                        addressModel?.message
                        // After an edit succeeds, the list is fetched again with no toast shown,
                        // unlike removal.
                        getAddressList()
                    }
                    is ApiResult.ApiError -> {
                        // API errors are ignored
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }

}
