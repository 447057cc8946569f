/*
 * Shows the progress of a single order as a timeline of stages, lets the user open its details or
 * live tracking, place a call, or cancel it with a written reason. The order id arrives in the
 * launching intent under "model". It is sent by orderDetails as JSON to orderDetailSync on the IO
 * dispatcher, and the result goes back on the main thread to showOrderDetails. The set* methods
 * each reveal the timeline up to one stage. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, so a posted EventRating reruns orderDetails and refreshes the screen
 * without the progress dialog.
 */
package com.galdavo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.talteRex.RetrofitFactory
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setTransparentStatusBar
import com.eldevio.showToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.models.EventRating
import com.models.OrderDetailModel
import com.thebrownarrow.permissionhelper.ActivityManagePermission
import com.utils.ProgressDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_order_status.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderStatusActivity : ActivityManagePermission() {

    var phone: String = ""

    /**
     * Holds the loaded order. The tracking button checks isInitialized first, so a tap before the
     * order is set does nothing. setOrderPickup and setOrderDeliverd read delivery_type directly.
     */
    lateinit var modelDetails: OrderDetailModel.Data
    /**
     * Compared against the exact string "true" in onBackPressed. It becomes "" if the extra is
     * present but null.
     */
    var notification = "false"
    /**
     * Sent by both the fetch and the cancel request. The cancel button overwrites it with the
     * loaded order's id.
     */
    var order_id = ""
    /**
     * Progress dialog, created on first use. The local sheet in showDialog also has the name
     * dialog but is a separate object.
     */
    val dialog: ProgressDialog by lazy {
        ProgressDialog(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_status)

        setTransparentStatusBar(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        EventBus.getDefault().register(this)

        btn_order_detail.setOnClickListener {
            startActivity(Intent(this, OrderDetailActivity::class.java).apply {
                putExtra("model", order_id)
            })
        }

        // A missing extra leaves an empty id, which is still sent to the server.
        order_id = intent.getStringExtra("model") ?: ""

        if (intent.hasExtra("notification"))
            notification = intent.getStringExtra("notification") ?: ""

        btnTracking.setOnClickListener {
            if (::modelDetails.isInitialized) {
                startActivity(Intent(this, TrackingActivity::class.java).apply {
                    putExtra("model", modelDetails.order_id)
                })
            }
        }

        // Copies the loaded order's id into order_id before the sheet opens, so the later cancel
        // request names that order.
        btnCancelOrder.setOnClickListener {
            order_id = modelDetails.order_id
            showDialog()
        }

        // Requests CALL_PHONE; CallPermissionResult receives the outcome.
        btnContact.setOnClickListener {
            askCompactPermissions(
                arrayOf(android.Manifest.permission.CALL_PHONE),
                CallPermissionResult(this)
            )

        }


        // Initial load. Passing null is what makes orderDetails show the progress dialog.
        orderDetails(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so EventBus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Has two entry points: onCreate with null, and EventBus with a posted EventRating. Only the
     * null case shows the progress dialog, posted through runOnUiThread because EventBus's default
     * mode delivers on the poster's thread. The request runs on IO through safeApiCall. Its
     * response and the original event are then handed to showOrderDetails on Main.
     */
    @Subscribe
    fun orderDetails(event: EventRating?) {

        if (event == null)
            runOnUiThread {
                dialog.show()
            }

        CoroutineScope(Dispatchers.IO).launch {
            val json = JsonObject()
            json.addProperty("order_id", order_id)

            val apiDeferred = RetrofitFactory.service.orderDetailSync(
                json,
                RetrofitFactory.credentials
            )

            val response = safeApiCall(apiDeferred)

            withContext(Dispatchers.Main) {
                showOrderDetails(event, response)
            }

        }

    }


    /**
     * Builds the cancellation payload from the stored user id, the typed reason, the current
     * order_id and the current local time in the pattern yyyy-MM-dd HH:mm:ss. It shows the
     * progress dialog on the calling main thread before starting the background send.
     */
    private fun cancelOrder(name: String) {

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date = simpleDateFormat.format(Date())

        val json = JsonObject()
        json.addProperty("user_id", getPreferenceString(this@OrderStatusActivity, "userId"))
        json.addProperty("cancellation_reason", name)
        json.addProperty("order_id", order_id)
        json.addProperty("cancellation_datetime", date)

        dialog.show()

        CoroutineScope(Dispatchers.IO).launch {

            // Resolves to the cancelOrder overload that takes a JsonObject, not this String one,
            // because the argument type differs.
            cancelOrder(json)
        }

    }

    /**
     * Builds and shows the bottom sheet in which the user types a cancellation reason.
     */
    fun showDialog() {

        val dialog = BottomSheetDialog(this, R.style.DialogStyle)

        // Forces the sheet fully expanded when shown, so the text field and buttons are not left
        // in a half-collapsed peek state. If the internal sheet view is absent, the listener exits
        // without changing anything.
        dialog.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog

            val bottomSheetInternal =
                d.findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener

            d.behavior.state = BottomSheetBehavior.STATE_EXPANDED

            // Asks the sheet's grandparent container to re-measure after the state change.
            bottomSheetInternal.parent.parent.requestLayout()

        }

        val view = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.bottom_sheet_cancel,
            null
        )

        dialog.setContentView(view)

        val edittext = view.findViewById<EditText>(R.id.edittext)

        val textLength = view.findViewById<TextView>(R.id.text_lenght)

        // Updates the text_lenght label as the reason is edited.
        edittext.addTextChangedListener(CommentLengthWatcher(textLength))

        edittext.requestFocus()
        // Attached after requestFocus, so it reacts to later focus changes on the field.
        edittext.onFocusChangeListener = ShowKeyboardOnFocus(edittext, this)
        val ic_cancel = view.findViewById<ImageView>(R.id.ic_cancel)
        val add = view.findViewById<Button>(R.id.add)

        ic_cancel.setOnClickListener {
            if (dialog.isShowing)
                dialog.dismiss()
        }

        // Any non-empty text, including only spaces, is accepted. On empty input the user sees a
        // toast and the sheet stays open.
        add.setOnClickListener {
            val text = edittext.text

            if (text.isNotEmpty()) {
                cancelOrder(text.toString())

                if (dialog.isShowing)
                    dialog.dismiss()
            } else {
                showToast(this, "Enter cancellation reason ")
            }
        }

        dialog.show()
    }

    /**
     * First of five stage setters. Each one shows the connector lines and labels up to its stage
     * and hides the rest. For example, setOrderPrepartion shows the placed, confirmed and prepare
     * lines with their labels, but nothing for pickup or delivery.
     */
    fun setPlacedView() {
        imgLine_placed.visibility = View.VISIBLE
        imgLine_confirmed.visibility = View.GONE
        imgLine_prepare.visibility = View.GONE
        imgLine_picked_up.visibility = View.GONE
        imgLine_deliver.visibility = View.GONE
        imgOrderConfirmed.visibility = View.GONE
        txtOrderConfirmed.visibility = View.GONE
        txtOrderAccepted.visibility = View.GONE
        txtConfirmedDate.visibility = View.GONE
        imgOrderPreparation.visibility = View.GONE
        txtOrderPreparation.visibility = View.GONE
        txtCooking.visibility = View.GONE
        txtPreparationDate.visibility = View.GONE
        imgOrderPicked.visibility = View.GONE
        txtOrderPicked.visibility = View.GONE
        txtOnTheWay.visibility = View.GONE
        txtPickedDate.visibility = View.GONE
        btnTracking.visibility = View.GONE
        imgDelivered.visibility = View.GONE
        txtDelivered.visibility = View.GONE
        btnConfirmDelivery.visibility = View.GONE
        btn_order_detail.visibility = View.VISIBLE
    }

    /**
     * Stage two: adds the confirmed line and the confirmed labels and date.
     */
    fun setOrderConfirmed() {
        imgLine_placed.visibility = View.VISIBLE
        imgLine_confirmed.visibility = View.VISIBLE
        imgLine_prepare.visibility = View.GONE
        imgLine_picked_up.visibility = View.GONE
        imgLine_deliver.visibility = View.GONE
        imgOrderConfirmed.visibility = View.VISIBLE
        txtOrderConfirmed.visibility = View.VISIBLE
        txtOrderAccepted.visibility = View.VISIBLE
        txtConfirmedDate.visibility = View.VISIBLE
        imgOrderPreparation.visibility = View.GONE
        txtOrderPreparation.visibility = View.GONE
        txtCooking.visibility = View.GONE
        txtPreparationDate.visibility = View.GONE
        imgOrderPicked.visibility = View.GONE
        txtOrderPicked.visibility = View.GONE
        txtOnTheWay.visibility = View.GONE
        txtPickedDate.visibility = View.GONE
        btnTracking.visibility = View.GONE
        imgDelivered.visibility = View.GONE
        txtDelivered.visibility = View.GONE
        btnConfirmDelivery.visibility = View.GONE
        btn_order_detail.visibility = View.VISIBLE
    }

    /**
     * Stage three: adds the preparation line, labels and date.
     */
    fun setOrderPrepartion() {
        imgLine_placed.visibility = View.VISIBLE
        imgLine_confirmed.visibility = View.VISIBLE
        imgLine_prepare.visibility = View.VISIBLE
        imgLine_picked_up.visibility = View.GONE
        imgLine_deliver.visibility = View.GONE
        imgOrderConfirmed.visibility = View.VISIBLE
        txtOrderConfirmed.visibility = View.VISIBLE
        txtOrderAccepted.visibility = View.VISIBLE
        txtConfirmedDate.visibility = View.VISIBLE
        imgOrderPreparation.visibility = View.VISIBLE
        txtOrderPreparation.visibility = View.VISIBLE
        txtCooking.visibility = View.VISIBLE
        txtPreparationDate.visibility = View.VISIBLE
        imgOrderPicked.visibility = View.GONE
        txtOrderPicked.visibility = View.GONE
        txtOnTheWay.visibility = View.GONE
        txtPickedDate.visibility = View.GONE
        btnTracking.visibility = View.GONE
        imgDelivered.visibility = View.GONE
        txtDelivered.visibility = View.GONE
        btnConfirmDelivery.visibility = View.GONE
        btn_order_detail.visibility = View.VISIBLE
    }

    /**
     * Stage four: adds the picked-up line and labels. Tracking is available only for non-pickup
     * orders.
     */
    fun setOrderPickup() {
        imgLine_placed.visibility = View.VISIBLE
        imgLine_confirmed.visibility = View.VISIBLE
        imgLine_prepare.visibility = View.VISIBLE
        imgLine_picked_up.visibility = View.VISIBLE
        imgLine_deliver.visibility = View.GONE
        imgOrderConfirmed.visibility = View.VISIBLE
        txtOrderConfirmed.visibility = View.VISIBLE
        txtOrderAccepted.visibility = View.VISIBLE
        txtConfirmedDate.visibility = View.VISIBLE
        imgOrderPreparation.visibility = View.VISIBLE
        txtOrderPreparation.visibility = View.VISIBLE
        txtCooking.visibility = View.VISIBLE
        txtPreparationDate.visibility = View.VISIBLE
        imgOrderPicked.visibility = View.VISIBLE
        txtOrderPicked.visibility = View.VISIBLE
        txtOnTheWay.visibility = View.VISIBLE
        txtPickedDate.visibility = View.VISIBLE
        // The match is exact and case-sensitive: only "Pickup" hides the on-the-way text and
        // tracking and relabels the stage as self pick up. Any other value shows both.
        if (modelDetails.delivery_type == "Pickup") {
            txtOnTheWay.visibility = View.GONE
            btnTracking.visibility = View.GONE
            txtOrderPicked.text = "Self pick up"
        } else {
            txtOnTheWay.visibility = View.VISIBLE
            btnTracking.visibility = View.VISIBLE
        }
        imgDelivered.visibility = View.GONE
        txtDelivered.visibility = View.GONE
        btnConfirmDelivery.visibility = View.GONE
        btn_order_detail.visibility = View.VISIBLE
    }

    /**
     * Final stage: shows every line and label plus the confirm-delivery button, and hides the
     * order-detail button.
     */
    fun setOrderDeliverd() {
        imgLine_placed.visibility = View.VISIBLE
        imgLine_confirmed.visibility = View.VISIBLE
        imgLine_prepare.visibility = View.VISIBLE
        imgLine_picked_up.visibility = View.VISIBLE
        imgLine_deliver.visibility = View.VISIBLE
        imgOrderConfirmed.visibility = View.VISIBLE
        txtOrderConfirmed.visibility = View.VISIBLE
        txtOrderAccepted.visibility = View.VISIBLE
        txtConfirmedDate.visibility = View.VISIBLE
        imgOrderPreparation.visibility = View.VISIBLE
        txtOrderPreparation.visibility = View.VISIBLE
        txtCooking.visibility = View.VISIBLE
        txtPreparationDate.visibility = View.VISIBLE
        imgOrderPicked.visibility = View.VISIBLE
        txtOrderPicked.visibility = View.VISIBLE
        txtOnTheWay.visibility = View.VISIBLE
        txtPickedDate.visibility = View.VISIBLE

        // Same pickup rule as setOrderPickup, so tracking stays visible after delivery for
        // non-pickup orders.
        if (modelDetails.delivery_type == "Pickup") {
            txtOnTheWay.visibility = View.GONE
            txtOrderPicked.text = "Self pick up"
            btnTracking.visibility = View.GONE
        } else {
            txtOnTheWay.visibility = View.VISIBLE
            btnTracking.visibility = View.VISIBLE
        }
        imgDelivered.visibility = View.VISIBLE
        txtDelivered.visibility = View.VISIBLE
        btnConfirmDelivery.visibility = View.VISIBLE
        btn_order_detail.visibility = View.GONE
    }

    /**
     * When opened from a notification, back opens HomeTabActivity and finishAffinity clears this
     * task's activities. Any other notification value uses the default back behaviour.
     */
    override fun onBackPressed() {
        if (notification == "true") {
            startActivity(Intent(this, HomeTabActivity::class.java))
            finish()
            finishAffinity()
        } else {
            super.onBackPressed()
        }
    }

}
