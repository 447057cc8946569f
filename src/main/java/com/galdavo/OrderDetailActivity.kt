/*
 * Shows one order's details and lets the user repeat, review or cancel it. onCreate reads the
 * order id from the launching intent, registers with EventBus and calls orderDetails, which posts
 * the id over Retrofit on an IO coroutine and hands the response to OrderDetailsUpdater on the
 * main thread. Three info icons each open a three-second tooltip built from the stored charge
 * strings and close the other two. Any touch-down on the scroll view closes all of them. The
 * cancel flow collects a reason in a bottom sheet and sends it with a timestamp.
 */
package com.galdavo

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import cl.jesualex.stooltip.Position
import cl.jesualex.stooltip.Tooltip
import com.meldeto.OrderedItemsAdapter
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
import com.models.OrderDetailAddressModel
import com.models.OrderDetailModel
import com.models.OrderListModel
import com.utils.ProgressDialog
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderDetailActivity : AppCompatActivity() {
    /**
     * Replaced in onCreate by the "model" extra, or by "" when that extra is absent. It is sent
     * as-is in both the detail and the cancellation requests.
     */
    var order_id = "0"
    var count = 0
    var list = ArrayList<OrderDetailAddressModel>()
    var api_count = 0
    lateinit var model: OrderListModel.Data
    /**
     * Read by the review button's handler, so it has to be assigned before that button is tapped,
     * or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var modelDetails: OrderDetailModel.Data
    /**
     * Built on first access with a click callback that does nothing.
     */
    val itemsAdapter by lazy { OrderedItemsAdapter(this) { } }
    /**
     * Each tooltip is assigned only when its icon is tapped, and each tap replaces the previous
     * reference.
     */
    lateinit var tooltip1: Tooltip
    lateinit var tooltip2: Tooltip
    lateinit var tooltip3: Tooltip
    /**
     * These strings are read only when a tooltip is built, so a tap shows whatever values are
     * stored at that moment.
     */
    var cgst = ""
    var delivery_fee_gst = ""
    var sgst = ""
    var packaging_charges = ""
    var resturant_charges = ""
    val dialog by lazy{ProgressDialog(this)}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        setTransparentStatusBar(this)
        // Registering lets EventBus deliver EventRating posts to orderDetails. onDestroy undoes
        // this.
        EventBus.getDefault().register(this)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        order_id = intent.getStringExtra("model") ?: ""
        // The event argument is not read, so passing null just runs the same fetch a posted event
        // would.
        orderDetails(null)

        // Returning false leaves the touch to the scroll view, so scrolling still works.
        // changeScroll runs once per gesture, on ACTION_DOWN only.
        findViewById<NestedScrollView>(R.id.nestedScroll).setOnTouchListener { _, event ->
            if(event.action == MotionEvent.ACTION_DOWN)
                changeScroll()
            false
        }

        findViewById<MaterialButton>(R.id.btn_repeat).setOnClickListener {
            deleteCart()
        }

        findViewById<MaterialButton>(R.id.btnAddReview).setOnClickListener {
            val intent = Intent(this, YourRatingsActivity::class.java)
            // The cast throws ClassCastException unless the detail model implements Serializable,
            // which the intent extra requires.
            intent.putExtra("model", modelDetails as Serializable)
            startActivity(intent)
        }

        findViewById<AppCompatImageView>(R.id.img_delivery).setOnClickListener {
            // Closing the old tooltip before building a new one keeps repeated taps from stacking
            // copies on the same icon.
            try {
                if (tooltip1.isShown) {
                    tooltip1.close()
                }
            } catch (e: Exception) {
            }
            // The fee line uses resturant_charges. With delivery_fee_gst "5" and resturant_charges
            // "40", the two lines read "Tax: ₹ 5" and "Delivery Fee: ₹ 40".
            val text = "   Tax:                  ₹ $delivery_fee_gst    \n   Delivery Fee: ₹ $resturant_charges    "
            val context = this
            // The !! throws if the font resource cannot be resolved.
            val font = ResourcesCompat.getFont(context, R.font.regular)!!
            tooltip1 = Tooltip.on(findViewById<AppCompatImageView>(R.id.img_delivery))
                .text(text)
                .borderMargin(16).textColor(ContextCompat.getColor(context, R.color.black)
                ).color(ContextCompat.getColor(context, R.color.white)).border(Color.GRAY, 1f)
                .clickToHide(true).corner(15).textSize(12f)
                .textTypeFace(font)
                .position(Position.TOP).show(3000)

            // The other two tooltips are closed after this one is shown, so at most one stays
            // visible.
            try {
                if (tooltip2.isShown) {
                    tooltip2.close()
                }
            } catch (e: Exception) {
            }

            try {
                if (tooltip3.isShown) {
                    tooltip3.close()
                }
            } catch (e: Exception) {
            }
        }

        findViewById<AppCompatImageView>(R.id.imgInfoSubtotal).setOnClickListener {
            try {
                if (tooltip2.isShown) {
                    tooltip2.close()
                }
            } catch (e: Exception) {
            }

            // Both tax values go into one two-line tooltip anchored to the subtotal icon.
            val text = "   CGST: ₹ $cgst    \n   SGST: ₹ $sgst    "
            val context = this
            val font = ResourcesCompat.getFont(context, R.font.regular)!!
            tooltip2 = Tooltip.on(findViewById<AppCompatImageView>(R.id.imgInfoSubtotal))
                .text(text).iconStartSize(30, 30)
                .textColor(ContextCompat.getColor(context, R.color.black))
                .color(ContextCompat.getColor(context, R.color.white)).border(Color.GRAY, 1f)
                .clickToHide(true).corner(15).textSize(12f)
                .textTypeFace(font)
                .position(Position.TOP).show(3000)

            try {
                if (tooltip1.isShown) {
                    tooltip1.close()
                }
            } catch (e: Exception) {
            }

            try {
                if (tooltip3.isShown) {
                    tooltip3.close()
                }
            } catch (e: Exception) {
            }

        }

        findViewById<AppCompatImageView>(R.id.imgInfoRestCharges).setOnClickListener {
            try {
                if (tooltip3.isShown) {
                    tooltip3.close()
                }
            } catch (e: Exception) {
            }

            // This tooltip holds only one line, for packaging_charges.
            val text = "   Packaging charges: ₹ $packaging_charges    "
            val context = this

            val font = ResourcesCompat.getFont(context, R.font.regular)!!
            tooltip3 = Tooltip.on(findViewById<AppCompatImageView>(R.id.imgInfoRestCharges))
                .text(text).iconStartSize(30, 30).textColor(
                    ContextCompat.getColor(context, R.color.black)
                ).color(ContextCompat.getColor(context, R.color.white)).border(Color.GRAY, 1f)
                .clickToHide(true).corner(15).textTypeFace(font).textSize(12f)
                .position(Position.TOP).show(3000)

            try {
                if (tooltip1.isShown) {
                    tooltip1.close()
                }
            } catch (e: Exception) {
            }

            try {
                if (tooltip2.isShown) {
                    tooltip2.close()
                }
            } catch (e: Exception) {
            }
        }

        findViewById<MaterialButton>(R.id.btn_cancel_order).setOnClickListener {
            showDialog()
        }

    }


    /**
     * Closes every tooltip that is currently showing. It is called on each touch-down in the
     * scroll view.
     */
    fun changeScroll() {
        // Tooltips are created lazily; touching one that was never shown throws and is ignored
        try {
            if (tooltip1.isShown) {
                tooltip1.close()
            }

        } catch (e: Exception) {
        }

        try {
            if (tooltip2.isShown) {
                tooltip2.close()
            }
        } catch (e: Exception) {
        }

        try {
            if (tooltip3.isShown) {
                tooltip3.close()
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Builds an add-to-cart body from the item and the stored user id and sends it off the main
     * thread. CartUpdateHandler then processes the result on the main thread.
     */
    fun updateCart(item: OrderDetailModel.OrderItem, restaurantId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val json = JsonObject()
            json.addProperty("user_id", getPreferenceString(this@OrderDetailActivity, "userId"))
            json.addProperty("restaurant_id", restaurantId)
            json.addProperty("item_id", item.item_id)
            json.addProperty("qty", item.qty)
            json.addProperty("price", item.price)
            json.addProperty("notes", item.notes)
            val response = safeApiCall(
                RetrofitFactory.service.addToCartAsync(
                    json,
                    RetrofitFactory.credentials
                )
            )
            // The result handler is given the activity, so it is run on the main thread rather
            // than the IO thread.
            withContext(Dispatchers.Main) {
                CartUpdateHandler(response, this@OrderDetailActivity).update()
            }
        }
    }

    /**
     * Shows the progress dialog first, then sends a body holding only the user id.
     */
    private fun deleteCart() {
        val json = JsonObject()
        json.addProperty("user_id", getPreferenceString(this@OrderDetailActivity, "userId"))
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            // Because the argument is a JsonObject, this resolves to the deleteCart overload that
            // takes the JSON body, not to this method.
            deleteCart(json)
        }

    }

    /**
     * EventBus calls this each time an EventRating is posted, re-fetching the order. Under the
     * default thread mode it runs on the posting thread, including the dialog.show() call that
     * comes before the IO switch.
     */
    @Subscribe
    fun orderDetails(event: EventRating?) {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val json = JsonObject()
            json.addProperty("order_id", order_id)
            val response = safeApiCall(
                RetrofitFactory.service.orderDetailSync(
                    json,
                    RetrofitFactory.credentials
                )
            )
            withContext(Dispatchers.Main) {
                // OrderDetailsUpdater receives the raw safeApiCall result and is constructed on
                // the main thread.
                OrderDetailsUpdater(this@OrderDetailActivity, response).update()
            }
        }
    }

    private fun cancelOrder(name: String) {
        // The pattern is 24-hour, with second precision, in the device's default locale and time
        // zone.
        val currentDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val cDate = currentDate.format(Date())
        val json = JsonObject()
        json.addProperty("user_id", getPreferenceString(this@OrderDetailActivity, "userId"))
        // name is the reason text the user typed into the bottom sheet.
        json.addProperty("cancellation_reason", name)
        json.addProperty("order_id", order_id)
        json.addProperty("cancellation_datetime", cDate)
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            // The JsonObject argument routes this to the cancelOrder overload that sends the
            // request.
            cancelOrder(json)
        }
    }


    fun showDialog(){
        val mBottomSheetDialog = BottomSheetDialog(this, R.style.DialogStyle)
        // The sheet is forced to the expanded state when shown. Requesting layout on the sheet's
        // grandparent makes the container re-measure at full height.
        mBottomSheetDialog.setOnShowListener { dialog: DialogInterface ->
            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behaviour = d.behavior
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheet.parent.parent.requestLayout()
            }
        }
        val layoutInflaterAndroid = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val bottomSheet: View = layoutInflaterAndroid.inflate(R.layout.bottom_sheet_cancel, null)
        mBottomSheetDialog.setContentView(bottomSheet)

        // These casts throw if bottom_sheet_cancel lacks a view with the expected id or type.
        val inputTaskTitle = bottomSheet.findViewById<View>(R.id.edittext) as EditText
        val textLenght = bottomSheet.findViewById<View>(R.id.text_lenght) as TextView
        val txtText = bottomSheet.findViewById<View>(R.id.txt_text) as TextView
        // The watcher is given the counter view to update as the reason text changes.
        inputTaskTitle.addTextChangedListener(CommentLengthWatcher(textLenght))
        inputTaskTitle.requestFocus()
        // Focus is requested before this listener is attached, so the listener only reacts to
        // later focus changes.
        inputTaskTitle.onFocusChangeListener = FocusKeyboardListener(inputTaskTitle, this)
        val imgCancel = bottomSheet.findViewById<View>(R.id.ic_cancel) as ImageView
        val btnConfirm = bottomSheet.findViewById<View>(R.id.add) as Button

        imgCancel.setOnClickListener { if (mBottomSheetDialog.isShowing) mBottomSheetDialog.dismiss() }
        btnConfirm.setOnClickListener {
            val name = inputTaskTitle.text
            // isNotEmpty accepts whitespace-only input. Only a truly empty field shows the toast.
            if (name.isNotEmpty()) {
                // The request is started before the sheet is dismissed. The progress dialog shown
                // inside cancelOrder stays on screen after the sheet closes.
                cancelOrder(name.toString())
                if (mBottomSheetDialog.isShowing) mBottomSheetDialog.dismiss()
            } else showToast(this, "Enter cancellation reason ")

        }

        mBottomSheetDialog.show()

    }
}
