/*
 * Loads the signed-in user's notifications from the server into a list and lets each one be
 * deleted. onCreate sets up the toolbar and the list, wires the adapter's delete callback to
 * deleteNotification, and then starts the first load. Each request builds a JSON body and runs the
 * network call on the IO dispatcher. It then switches to the main thread to update the views. A
 * successful delete shows the server's message and reruns the whole load, so both paths share the
 * adapter, the list views and the progress dialog.
 */
package com.galdavo

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.NotificationAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setDivider
import com.eldevio.setTransparentStatusBar
import com.eldevio.showToast
import com.google.gson.JsonObject
import com.models.NotificationModel
import com.utils.ProgressDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationActivity : AppCompatActivity() {
    /**
     * Set in onCreate before getNotificationList first runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: NotificationAdapter
    /**
     * Built on first use, so the same dialog instance that getNotificationList shows is the one it
     * later dismisses.
     */
    val dialog: ProgressDialog by lazy { ProgressDialog(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        setTransparentStatusBar(this)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed()}
        // The callback receives the model of the row being deleted and forwards it to
        // deleteNotification.
        adapter = NotificationAdapter(this, {model -> deleteNotification(model)})
        findViewById<RecyclerView>(R.id.rcvNotification).adapter = adapter
        findViewById<RecyclerView>(R.id.rcvNotification).setDivider()
        // Called last, so the adapter is already attached when results arrive.
        getNotificationList()
    }

    fun getNotificationList()
    {
        // Shown on the main thread before the coroutine starts; the dismiss call comes before the
        // result check, so it runs for every outcome.
        dialog.show()
        // Leaving the screen cancels the request.
        lifecycleScope.launch(Dispatchers.IO) {
            val jsonObject = JsonObject().apply {
                // The request body carries the id stored under the "userId" preference key, e.g.
                // {"user_id": "<stored id>"}.
                addProperty("user_id", getPreferenceString(this@NotificationActivity, "userId"))
            }
            var deferred = RetrofitFactory.service.getNotification(
                jsonObject,
                RetrofitFactory.credentials
            )
            val response = deferred.safeApiCall()
            // The views are changed only from the main dispatcher.
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (response) {
                    is ApiResult.Success -> {
                        val list = response.data?.data!!
                        // An empty list gets the same views as both failure branches: the list is
                        // hidden and the notification text is shown.
                        if (list.isNotEmpty()) {
                            findViewById<RecyclerView>(R.id.rcvNotification).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.notification_txt).visibility = View.GONE
                            adapter.addAll(list)
                        } else {
                            findViewById<RecyclerView>(R.id.rcvNotification).visibility = View.GONE
                            findViewById<TextView>(R.id.notification_txt).visibility = View.VISIBLE

                        }
                    }
                    is ApiResult.ApiError -> {
                        findViewById<RecyclerView>(R.id.rcvNotification).visibility = View.GONE
                        findViewById<TextView>(R.id.notification_txt).visibility = View.VISIBLE
                    }
                    is ApiResult.Error -> {
                        findViewById<RecyclerView>(R.id.rcvNotification).visibility = View.GONE
                        findViewById<TextView>(R.id.notification_txt).visibility = View.VISIBLE
                        response.exception.printStackTrace()
                    }
                }
            }
        }
    }

    private fun deleteNotification(model: NotificationModel.Data) {
        CoroutineScope(Dispatchers.IO).launch {
            var jsonObject = JsonObject().apply {
                // The key is sent exactly as spelled here, with the notification's id as its
                // value.
                addProperty("notitcation_id", model.id)

            }
            val deferred = RetrofitFactory.service.deleteNotification(
                jsonObject,
                RetrofitFactory.credentials
            )
            val response = deferred.safeApiCall()
            withContext(Dispatchers.Main) {
                // Only Success changes the screen; an ApiError does nothing, and an Error only
                // prints its stack trace.
                when (response) {
                    is ApiResult.Success -> {
                        showToast(this@NotificationActivity, response.data!!.message)
                        // Rather than removing the row locally, this reloads the list from the
                        // server, which shows the progress dialog again.
                        getNotificationList()
                    }
                    is ApiResult.ApiError -> {
                    }
                    is ApiResult.Error -> {
                        response.exception.printStackTrace()
                    }
                }
            }
        }
    }
}
