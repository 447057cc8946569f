/*
 * Runs the cart screen. It lists tray items and suggestions and lets the user choose delivery now,
 * delivery later or pickup. It also handles the address, tip, promo code, credits and order notes,
 * and then starts checkout. Every network action follows one path: a JsonObject is built on
 * Dispatchers.IO, sent through RetrofitFactory.service wrapped in safeApiCall, and the result is
 * handed to a handler on the main thread. Mutable fields such as orderId, restaurantId,
 * deliveryType, timeSlot, credit_use_temp and addressesModel carry state between listeners and
 * requests. getCartList reads them when it runs, so they must be set before it is called.
 */
package com.galdavo

import kotlin.jvm.internal.Ref
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import cl.jesualex.stooltip.Position
import cl.jesualex.stooltip.Tooltip

import com.meldeto.DeliveryLaterTimeAdapter
import com.meldeto.PromoCodeAdapter
import com.meldeto.TrayItemsAdapter
import com.meldeto.TraySuggestionsAdapter
import com.talteRex.RetrofitFactory
import com.selbenor.DeliveryTimeSelectionBottomDialog
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setDivider
import com.eldevio.setPreference
import com.eldevio.setTransparentStatusBar
import com.eldevio.showToast
import com.eldevio.strikeText
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.gson.JsonObject
import com.models.AddressListModel
import com.models.CartModel
import com.models.RestaurantOffer
import com.swipe_back.SwipeBackActivity
import com.utils.DateTimeUtil
import com.utils.ProgressDialog

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Timer

import kotlinx.android.synthetic.main.activity_tray.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


/**
 * The result handlers used below, such as UpdateCartResultHandler, RemoveCartItemResultHandler,
 * SetOrderAddressTask and TipsResultUpdater, receive this activity instance itself. Most fields
 * are public or internal, so the state shared with those handlers lives on this class.
 */
class TrayActivity : SwipeBackActivity() {

    var total: Double = 0.0
    /**
     * Controls the Deliver Later option. When it is false, checking that radio button only shows a
     * toast instead of opening the slot dialog.
     */
    var isTimeSlot: Boolean = false
    /**
     * This is lateinit, so reading it before an address is assigned throws. getCartList catches
     * that and sends the stored coordinates instead. The checkout listener catches it and asks the
     * user to select an address.
     */
    lateinit var addressesModel: AddressListModel.Data

    /**
     * The Apply Code button calls applyPromo only when this is non-empty, and it passes an empty
     * code string rather than this value.
     */
    var disount_code = ""
    /************  Order Data  */
    var orderId = ""
    /**
     * At checkout this is compared with the minimum_order preference, and checkout stops when the
     * minimum is larger.
     */
    var subtotal = 0.0
    var rest_name = ""
    var restaurantId = ""
    /**
     * Both the check-code button and the promo code field open the offer dialog only when this is
     * true.
     */
    var isPromo: Boolean = false
    /**
     * Current credit state. When it is 0, the credits button requests "1"; for any other value it
     * requests "0".
     */
    var credit_use: Int = 0
    /**
     * The credits button parses this as a Double. A blank or non-numeric value throws and the
     * press is ignored, and any value below 1 also does nothing.
     */
    var total_credit = ""
    var coupon = ""
    /**
     * Sent as credit_use in each cart request. It holds the requested toggle and is kept separate
     * from credit_use.
     */
    var credit_use_temp = ""
    /**
     * "2" for both delivery options and "1" for pickup. It is sent with every cart request, so the
     * charges returned depend on it.
     */
    var deliveryType = "2"
    /**
     * An empty value or "0" means no slot has been chosen. Checkout under Deliver Later refuses to
     * continue in that state, and the other modes reset this to "0".
     */
    var timeSlot = "0"
    var temptimeSlot = "0"
    /**
     * Kept as text. updateTotal parses it and adds it to totalAmount.
     */
    var tip = "0.0"
    /**
     * Base payable amount before the tip. If it is empty or not numeric, updateTotal's parse fails
     * and the shown amount stays unchanged.
     */
    var totalAmount: String = ""
    var minimum_order: Double = 0.0
    var total_item: Int = 0
    var direct_promo = false
    /**
     * Read from the "reorder" intent extra and false when the extra is absent.
     */
    var reorder = false

    /**
     * Wires every listener first, then checks Deliver Now, then starts the address, credit and tip
     * requests. The order matters: if Deliver Now was not already checked, checking it fires its
     * listener, which calls getCartList for the first cart load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tray)
        setTransparentStatusBar(this)
        // A coupon can be passed in by the launching screen. A null extra becomes an empty string.
        if (intent.hasExtra("coupon")) {
            coupon = intent.getStringExtra("coupon") ?: ""
        }
        reorder = intent.getBooleanExtra("reorder", false)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        btnAddMoreItems.setOnClickListener { onBackPressed() }

        // Opens the home tab and calls finishAffinity, which also finishes the activities below
        // this one in the task, so Back does not lead back to the tray.
        btn_restaurant.setOnClickListener {
            startActivity(Intent(this, HomeTabActivity::class.java))
            this.finish()
            this.finishAffinity()
        }

        btnCheckCode.setOnClickListener { if (isPromo) openPromoCodeDialog(list) }

        // If the minimum_order preference is blank or non-numeric, parsing throws and the label
        // keeps its layout text. Example: "150" is shown as "150.00".
        try {
            val minimum_orderDF =
                DecimalFormat("0.00").format(getPreferenceString(this, "minimum_order").toDouble())
            txt_minimum.text = minimum_orderDF
        } catch (ex: Exception) {

        }

        // Runs its checks in this order: a slot for Deliver Later, the minimum order, address
        // validity, then a chosen address. Each failed check returns early, and only a non-blank
        // orderId reaches setOrderAddress.
        btnCheckout.setOnClickListener {

            if (rbtnDeliverLater.isChecked) {
                // With no slot chosen, the screen stays as it is with no message, and timeSlot is
                // set back to "0".
                if (timeSlot.isEmpty() || timeSlot == "0") {
                    timeSlot = "0"
                    return@setOnClickListener
                }
            } else {
                // Delivery now and pickup never carry a slot, so any earlier pick is cleared here.
                timeSlot = "0"
            }
            try {
                val minimumOrderValue = getPreferenceString(this, "minimum_order")
                minimum_order = minimumOrderValue.toDouble()
                if (minimum_order > subtotal) {
                    showToast(this, "Minimum order value for restaurant is " + minimumOrderValue)
                    return@setOnClickListener
                }
            } catch (e: Exception) {
                return@setOnClickListener
            }

            // A value of 1 marks the current address as not accepted, and the toast uses the
            // message stored with it.
            if (is_valid_address == 1) {
                showToast(this, address_validation_message)
                return@setOnClickListener

            }


            if (orderId.isNotBlank()) {
                Log.e("timeslot", timeSlot)
                // Reading the lateinit property is the check itself: it throws until an address
                // has been assigned.
                try {
                    addressesModel.id
                } catch (e: Exception) {
                    showToast(this, "Select Address")
                    return@setOnClickListener
                }
                // Builds a text summary of the order id, the address, the app versionName and
                // rest_name. It stores the summary under the paymentD preference before the order
                // address is sent.
                try {
                    val pInfo = packageManager.getPackageInfo(packageName, 0)
                    val version = pInfo.versionName
                    val description = "Order Id: " + orderId + ", Address: " +
                            addressesModel.flat_no + "," + addressesModel.address + "\n, Android\nVersion: " + version + "\n, Resto name: " + rest_name
                    Log.e("description", description)
                    setPreference(
                        this, "paymentD", description
                    )
                } catch (ex: PackageManager.NameNotFoundException) {
                    ex.printStackTrace()
                }
                setOrderAddress(orderId, addressesModel.id)
            }
        }

        // Applies the strike style to txtTotal.
        txtTotal.strikeText()
        rcvTrayItems.adapter = itemsAdapter
        rcvTrayItems.setDivider()

        // Tapping a suggestion adds it to the cart. If the item is already in the tray, it is sent
        // with quantity plus one and the tray price. Otherwise it is sent with qty 1 and the
        // suggestion price. Example: a tray quantity of 2 makes updateCart send qty 3.
        suggestedAdapter = TraySuggestionsAdapter {
            val list = itemsAdapter.list
            val item = CartModel.CartItem()
            var isFound = false
            // The loop does not break, so if itemIds repeat, the last matching tray item decides
            // qty and price.
            for (trayItem in list) {
                if (trayItem.itemId == it.itemId) {
                    item.qty = trayItem.qty + 1
                    item.price = trayItem.price
                    isFound = true
                }
            }

            if (!isFound) {
                item.qty = 1
                item.price = it.price
            }

            item.itemId = it.itemId
            updateCart(item)
        }

        btnApplyCode.setOnClickListener {
            if (disount_code.isNotEmpty()) {
                applyPromo("", null)
            }
        }

        // Deliver Now shows the now panel, clears any slot, resets the Deliver Later label and
        // reloads the cart so the charges match delivery type "2".
        rbtnDeliverNow.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                linear_now.visibility = View.VISIBLE
                linear_later.visibility = View.GONE
                timeSlot = "0"
                deliveryType = "2"
                rbtnDeliverLater.text = "Deliver Later (On Specific Time)"
                getCartList()
            }
        }

        // Pickup hides both address panels, clears any slot and reloads the cart with delivery
        // type "1".
        rbtnPickup.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                linear_now.visibility = View.GONE
                linear_later.visibility = View.GONE
                timeSlot = "0"
                deliveryType = "1"
                rbtnDeliverLater.text = "Deliver Later (On Specific Time)"
                getCartList()
            }
        }

        // Deliver Later keeps timeSlot unchanged. The slot is picked in the dialog that the radio
        // group listener below opens.
        rbtnDeliverLater.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                linear_now.visibility = View.GONE
                linear_later.visibility = View.VISIBLE
                deliveryType = "2"
                getCartList()
            }
        }

        btnAdd.setOnClickListener {

            showDialog()

        }

        // Fires alongside the listeners on each button. It only changes text colors and, for
        // Deliver Later, opens the slot picker when isTimeSlot is true.
        rgDeliveryType.setOnCheckedChangeListener { group, checkedId ->

            when (checkedId) {
                rbtnDeliverNow.id -> {
                    changeTextColor(rbtnDeliverNow, rbtnDeliverLater, rbtnPickup)
                }

                rbtnPickup.id -> {
                    changeTextColor(rbtnPickup, rbtnDeliverLater, rbtnDeliverNow)
                }

                rbtnDeliverLater.id -> {
                    if (isTimeSlot) {
                        changeTextColor(rbtnDeliverLater, rbtnDeliverNow, rbtnPickup)
                        openDeliveryTimeDialog(listSlot)
                    } else {
                        showToast(this, "Delivery is not available from this restaurant at present")
                    }
                }
            }
        }

        // Each info icon closes its own tooltip, shows a fresh one for 3000 ms and closes the
        // others. The try blocks absorb the exception thrown when a lateinit tooltip was never
        // created.
        img_delivery.setOnClickListener {
            try {
                if (tooltip1.isShown()) {
                    tooltip1.close()
                }
            } catch (ex: Exception) {

            }

            // The tooltip text is built from the string fields delivery_fee_gst and
            // resturant_charges, shown exactly as stored.
            val s = "   Tax:                  ₹ " + delivery_fee_gst + "    \n" +
                    "   Delivery Fee: ₹ " + resturant_charges + "    "

            // getFont returns null when the font cannot be loaded, and the !! then throws.
            val textTypeFace =
                ResourcesCompat.getFont(this, R.font.regular)!!
            tooltip1 = Tooltip.on(img_delivery).text(s).borderMargin(16)
                .textColor(ContextCompat.getColor(this, R.color.black))
                .color(ContextCompat.getColor(this, R.color.white)).border(Color.GRAY, 1f)
                .clickToHide(true).corner(15).textSize(12f)
                .textTypeFace(textTypeFace).position(Position.TOP)
                .show(3000)

            try {
                if (tooltip2.isShown()) {
                    tooltip2.close()
                }
            } catch (ex: Exception) {

            }
            // tooltip3 and tooltip4 share one try block. If tooltip3 was never created, the throw
            // also skips the tooltip4 check.
            try {
                if (tooltip3.isShown()) {
                    tooltip3.close()
                }
                if (tooltip4.isShown()) {
                    tooltip4.close()
                }
            } catch (ex: Exception) {

            }

        }

        imgInfoSubtotal.setOnClickListener {
            try {
                if (tooltip2.isShown()) {
                    tooltip2.close()
                }
            } catch (ex: Exception) {

            }
            // Shows the cgst and sgst strings as the subtotal tax breakdown.
            val s = "   CGST: ₹ " + cgst + "    \n" +
                    "   SGST: ₹ " + sgst + "    "
            val textTypeFace =
                ResourcesCompat.getFont(this, R.font.regular)!!
            tooltip2 = Tooltip.on(imgInfoSubtotal).text(s)
                .iconStartSize(30, 30)
                .textColor(ContextCompat.getColor(this, R.color.black))
                .color(ContextCompat.getColor(this, R.color.white)).border(Color.GRAY, 1f)
                .clickToHide(true).corner(15).textSize(12f)
                .textTypeFace(textTypeFace).position(Position.TOP)
                .show(3000)
            try {
                if (tooltip1.isShown()) {
                    tooltip1.close()
                }
            } catch (ex: Exception) {

            }
            try {
                if (tooltip3.isShown()) {
                    tooltip3.close()
                }
                if (tooltip4.isShown()) {
                    tooltip4.close()
                }
            } catch (ex: Exception) {

            }
        }

        // Toggles the tip row and the tip section together. Visibility of llTip decides which way
        // the toggle goes.
        tvtAdd.setOnClickListener {
            if (llTip.visibility == View.VISIBLE) {
                llTip.visibility = View.GONE
                clDeliveryTip.visibility = View.GONE
            } else {
                llTip.visibility = View.VISIBLE
                clDeliveryTip.visibility = View.VISIBLE
            }
        }

        // Same close, show and close-others sequence as the other info icons, with a fixed
        // explanatory text.
        imgInfoTip.setOnClickListener {
            try {
                if (tooltip4.isShown()) {
                    tooltip4.close()
                }
            } catch (ex: Exception) {

            }

            val textTypeFace =
                ResourcesCompat.getFont(this, R.font.regular)!!
            tooltip4 = Tooltip.on(imgInfoTip).text("Snackora Buddies are modest and hardworking. They pick up and deliver your orders from far away restaurants as fast as possible. A small tip goes a long way in recognising their efforts.")
                .iconStartSize(30, 30)
                .textColor(ContextCompat.getColor(this, R.color.black))
                .color(ContextCompat.getColor(this, R.color.white)).border(Color.GRAY, 1f)
                .clickToHide(true).corner(15).textSize(12f)
                .textTypeFace(textTypeFace).position(Position.TOP)
                .show(3000)

            try {
                if (tooltip1.isShown()) {
                    tooltip1.close()
                }
            } catch (ex: Exception) {

            }
            try {
                if (tooltip3.isShown()) {
                    tooltip3.close()
                }
                if (tooltip2.isShown()) {
                    tooltip2.close()
                }
            } catch (ex: Exception) {

            }

        }

        imgInfoRestCharges.setOnClickListener {
            try {
                if (tooltip3.isShown()) {
                    tooltip3.close()
                }
            } catch (ex: Exception) {

            }
            // The text comes from packaging_charges and total_tax, the same two values
            // getRestCharge adds together.
            val s = "   Packaging charges: ₹ " + packaging_charges + "    \n" +
                    "   Restaurant GST: ₹ " + total_tax + "    "
            val textTypeFace =
                ResourcesCompat.getFont(this, R.font.regular)!!
            tooltip3 =
                Tooltip.on(imgInfoRestCharges).text(s).iconStartSize(30, 30)
                    .textColor(ContextCompat.getColor(this, R.color.black))
                    .color(ContextCompat.getColor(this, R.color.white)).border(Color.GRAY, 1f)
                    .clickToHide(true).corner(15).textTypeFace(textTypeFace)
                    .textSize(12f).position(Position.TOP)
                    .show(3000)

            try {
                if (tooltip1.isShown()) {
                    tooltip1.close()
                }
            } catch (ex: Exception) {

            }
            try {
                if (tooltip2.isShown()) {
                    tooltip2.close()
                }
                if (tooltip4.isShown()) {
                    tooltip4.close()
                }
            } catch (ex: Exception) {

            }

        }

        // A fixed tip replaces tip, hides and clears the custom field, and updates the total.
        // Clearing edtTip fires afterTextChanged with empty text, which returns before touching
        // tip.
        tv30.setOnClickListener {
            tip = "30.00"
            tv30.background = getDrawable(R.drawable.tip_bg_selected)
            tv40.background = getDrawable(R.drawable.tip_bg_unselected)
            tvOther.background = getDrawable(R.drawable.tip_bg_unselected)
            rlEditTip.visibility = View.GONE
            edtTip.setText("")
            updateTotal(tip)
        }

        tv40.setOnClickListener {
            tip = "40.00"
            tv30.background = getDrawable(R.drawable.tip_bg_unselected)
            tv40.background = getDrawable(R.drawable.tip_bg_selected)
            tvOther.background = getDrawable(R.drawable.tip_bg_unselected)
            rlEditTip.visibility = View.GONE
            edtTip.setText("")
            updateTotal(tip)
        }

        // Other sets tip back to 0.0 until a value is typed, so meanwhile the total is shown
        // without any tip.
        tvOther.setOnClickListener {
            tip = "0.0"
            edtTip.setText("")
            tv30.background = getDrawable(R.drawable.tip_bg_unselected)
            tv40.background = getDrawable(R.drawable.tip_bg_unselected)
            tvOther.background = getDrawable(R.drawable.tip_bg_selected)
            rlEditTip.visibility = View.VISIBLE
            updateTotal(tip)
        }

        // Each edit replaces tip with the raw text. A non-numeric entry such as "." still shows in
        // tvTipValue, but updateTotal's parse fails and the amount is left as it was.
        edtTip.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    return
                }
                tip = s.toString()
                updateTotal(tip)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Any touch-down on the scroll view closes the open tooltips. Returning false lets the
        // touch continue, so scrolling is not blocked.
        nestedScroll.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    changeScroll()
                }
                return false
            }
        })

        rcvTraySuggestion.adapter = suggestedAdapter
        // These three requests run at the same time, and their handlers run on the main thread in
        // whatever order the replies arrive.
        getAddressList()
        getCreditValue()

        // Only the request changes here: credit_use_temp is set to the opposite of credit_use and
        // the cart is reloaded, while credit_use itself is left as it is. Example: total_credit
        // "25" with credit_use 0 sends credit_use "1".
        btnUseCredits.setOnClickListener {
            try {
                if (total_credit.toDouble() >= 1) {
                    if (credit_use == 0) {
                        credit_use_temp = "1"
                    } else {
                        credit_use_temp = "0"
                    }
                    getCartList()
                }
            } catch (ex: Exception) {
            }
        }
        // Set after the listeners exist, so the change reaches the Deliver Now and radio group
        // listeners.
        rbtnDeliverNow.isChecked = true
        linear_later.visibility = View.GONE
        linear_now.visibility = View.VISIBLE

        // Both address rows open DeliveryAddressActivity for a result, which onActivityResult
        // handles.
        txt_address_now.setOnClickListener {
            startActivityForResult(
                Intent(
                    this,
                    DeliveryAddressActivity::class.java
                ), LAUNCH_ADDRESS_ACTIVITY
            )
        }

        txt_address_later.setOnClickListener {
            startActivityForResult(
                Intent(
                    this,
                    DeliveryAddressActivity::class.java
                ), LAUNCH_ADDRESS_ACTIVITY
            )
        }

        edtPromoCode.setOnClickListener {
            if (isPromo) openPromoCodeDialog(list)
        }


        // Loads the tip data, which TipsResultUpdater applies when it arrives.
        getTips()
    }


    /**
     * Shows the tip, then recomputes the payable amount as totalAmount plus tip to two decimals.
     * Example: totalAmount "250.5" and tip "30.00" show 280.50. A parse failure leaves txtAmount
     * unchanged.
     */
    internal fun updateTotal(tip: String) {
        val twoDecimalCurrency = DecimalFormat("0.00")

        tvTipValue.text = "₹ $tip"
        try {
            val temp = totalAmount.toDouble() + tip.toDouble()
            txtAmount.text = twoDecimalCurrency.format(temp)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Closes tooltips 1 to 3, each in its own try so that a tooltip never created does not stop
     * the others. tooltip4 is not closed here.
     */
    fun changeScroll() {
        try {
            if (tooltip1.isShown()) {
                tooltip1.close()
            }
        } catch (ex: Exception) {

        }
        try {
            if (tooltip2.isShown()) {
                tooltip2.close()
            }
        } catch (ex: Exception) {

        }
        try {
            if (tooltip3.isShown()) {
                tooltip3.close()
            }
        } catch (ex: Exception) {

        }
    }

    var timer = Timer()
    val DELAY: Long = 800

    /**
     * Refreshes the Deliver Later label from timeSlot. It is also called directly when a slot is
     * picked in the time dialog.
     */
    override fun onResume() {
        super.onResume()
        if (timeSlot.isNotEmpty() && timeSlot != "0") {
            rbtnDeliverLater.text = "Deliver Later (" + timeSlot + ")"
        } else {
            rbtnDeliverLater.text = "Deliver Later (On Specific Time)"
        }
    }


    /***********************************************
     * Network Calls
     *
     */
    lateinit var suggestedAdapter: TraySuggestionsAdapter

    /**
     * Created on first access. CartItemClickHandler receives this activity.
     */
    internal val itemsAdapter by lazy { TrayItemsAdapter(this, CartItemClickHandler(this)) }

    /**
     * Sends the item's full new quantity and price, not a change amount, from Dispatchers.IO.
     * UpdateCartResultHandler receives the result on the main thread.
     */
    internal fun updateCart(it: CartModel.CartItem) {
        CoroutineScope(Dispatchers.IO).launch {
            val postParam = JsonObject()
            postParam.addProperty("user_id", getPreferenceString(this@TrayActivity, "userId"))
            postParam.addProperty("restaurant_id", restaurantId)
            postParam.addProperty("item_id", it.itemId)
            postParam.addProperty("qty", it.qty)
            postParam.addProperty("price", it.price)
            postParam.addProperty("notes", it.notes)
            val apiCall = safeApiCall(
                RetrofitFactory.service.addToCartAsync(
                    postParam, RetrofitFactory.credentials
                )
            )
            withContext(Dispatchers.Main)
            {
                UpdateCartResultHandler(apiCall, this@TrayActivity).handle()
            }
        }
    }

    /**
     * Removes an item by orderId and itemId, so orderId must already be known.
     * RemoveCartItemResultHandler receives the result on the main thread.
     */
    internal fun removeCartItem(it: CartModel.CartItem) {
        CoroutineScope(Dispatchers.IO).launch {
            val postParam = JsonObject()
            postParam.addProperty("user_id", getPreferenceString(this@TrayActivity, "userId"))
            postParam.addProperty("order_id", orderId)
            postParam.addProperty("item_id", it.itemId)
            val apiCall = safeApiCall(
                RetrofitFactory.service.removeCartItemAsync(
                    postParam, RetrofitFactory.credentials
                )
            )
            withContext(Dispatchers.Main)
            {
                RemoveCartItemResultHandler(apiCall, this@TrayActivity).handle()
            }
        }
    }

    /**
     * Reads credit_use_temp, deliveryType and the address when the coroutine runs, so values set
     * just before the call are the ones sent. Without an address, the lateinit read throws before
     * anything is added, and the stored latitude and longitude preferences are sent instead.
     */
    internal fun getCartList() {
        CoroutineScope(Dispatchers.IO).launch {
            val postParam = JsonObject()
            postParam.addProperty("user_id", getPreferenceString(this@TrayActivity, "userId"))
            postParam.addProperty("credit_use", credit_use_temp)
            postParam.addProperty("delivery_type", deliveryType)
            try {
                postParam.addProperty("user_latitude", addressesModel.latitude)
                postParam.addProperty("user_longitude", addressesModel.longitude)
            } catch (e: Exception) {
                postParam.addProperty(
                    "user_latitude",
                    getPreferenceString(this@TrayActivity, "latitude")
                )
                postParam.addProperty(
                    "user_longitude",
                    getPreferenceString(this@TrayActivity, "longitude")
                )
            }
            val apiCall = safeApiCall(
                RetrofitFactory.service.getCartAsync(
                    postParam, RetrofitFactory.credentials
                )
            )
            withContext(Dispatchers.Main)
            {
                showCartList(apiCall)
            }
        }
    }


    /**
     * Adds the packaging charges and the restaurant tax and formats the sum to two decimals. If
     * either value is null or empty, the result is ₹ 0.00. Example: "20" and "12.5" give ₹ 32.50.
     * A non-numeric value throws to the caller.
     */
    internal fun getRestCharge(it: CartModel.Data): String {
        val df = DecimalFormat("0.00")
        var support = 0.0
        if (!it.packaging_charges.isNullOrEmpty() && !it.total_tax.isNullOrEmpty()) {
            support =
                it.packaging_charges.toDouble() + it.total_tax.toDouble()
        }
        return "₹ " + df.format(support)
    }

    lateinit var deliveryTimeAdapter: DeliveryLaterTimeAdapter
    /**
     * Slot strings passed to the delivery time dialog when Deliver Later is chosen with isTimeSlot
     * true.
     */
    var listSlot = ArrayList<String>()

    /**
     * Opens a bottom sheet for order notes and forces it to the expanded state when shown. Add
     * copies non-empty text to txt_order_notes and sends it through additionalNotes. With empty
     * text, the sheet stays open.
     */
    fun showDialog() {

        var dialog = BottomSheetDialog(this, R.style.DialogStyle)
        dialog.setOnShowListener {
            val d = it as BottomSheetDialog

            val bottomSheet: View? =
                d.findViewById(R.id.design_bottom_sheet)

            bottomSheet?.let {
                d.behavior.state =
                    BottomSheetBehavior.STATE_EXPANDED
                bottomSheet.parent.parent.requestLayout()
            }
        }
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.bottom_sheet, null)
        dialog.setContentView(dialogView)

        var edittext = dialogView.findViewById<EditText>(R.id.edittext)
        edittext.requestFocus();
        // Asks for the keyboard on every focus change. The request is posted to the view's message
        // queue instead of running inside the callback.
        edittext.onFocusChangeListener = View.OnFocusChangeListener() { v, hasFocus ->
            edittext.post {
                val inputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        val ic_cancel = dialogView.findViewById<ImageView>(R.id.ic_cancel)
        val add = dialogView.findViewById<Button>(R.id.add)

        ic_cancel.setOnClickListener(View.OnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        })

        add.setOnClickListener(View.OnClickListener {
            var text = edittext.text
            if (text.length > 0) {
                txt_order_notes.text = text
                additionalNotes(text.toString())
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        })

        dialog.show()

    }

    /**
     * Sends the notes with the user and order ids. additionalNotesResult receives the result on
     * the main thread.
     */
    private fun additionalNotes(additionalNotes: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val postParam = JsonObject()
            postParam.addProperty("user_id", getPreferenceString(this@TrayActivity, "userId"))
            postParam.addProperty("order_id", orderId)
            postParam.addProperty("additional_notes", additionalNotes)
            val apiCall = safeApiCall(
                RetrofitFactory.service.additionalNotes(
                    postParam, RetrofitFactory.credentials
                )
            )
            withContext(Dispatchers.Main)
            {
                additionalNotesResult(apiCall)
            }
        }
    }


    /**
     * Progress dialog created on first use. getCreditValue and setOrderAddress show it before they
     * start work.
     */
    val dialog by lazy { ProgressDialog(this) }


    /***********************************************
     * Promocode dialog and RestaurantOffers
     *
     */

    var list = ArrayList<RestaurantOffer.Data>()

    /**
     * Shows the restaurant offers in a full-width dialog at the bottom. The Apply button sends
     * whatever is typed in edtDialogCode, and an empty field only shows a toast. The Ref given to
     * PromoCodeSelectionHandler is its own holder filled once with promoCode's value at that
     * moment, so later assignments to the local variable do not reach it.
     */
    private fun openPromoCodeDialog(list: ArrayList<RestaurantOffer.Data>) {
        val dialog = Dialog(this, R.style.MyFullDialog)
        dialog.setContentView(R.layout.dialog_promo_code)
        dialog.setCancelable(true)

        var promoCode = ""

        dialog.findViewById<RecyclerView>(R.id.rcvPromoCode).adapter =
            PromoCodeAdapter(list, PromoCodeSelectionHandler(Ref.ObjectRef<String>().apply { element = promoCode }, dialog, this, dialog))

        dialog.findViewById<MaterialButton>(R.id.btnDialogApply).setOnClickListener {
            promoCode = dialog.findViewById<EditText>(R.id.edtDialogCode).text.toString()
            if (promoCode.isNotEmpty()) {
                applyPromo(promoCode, dialog)
            } else {
                showToast(this, "Select Promo Code")
            }
        }

        // If the dialog has no window, !! throws, the catch logs it and the dialog is not shown.
        try {
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.window!!.setGravity(Gravity.BOTTOM)
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Picking a slot stores it and calls onResume to relabel Deliver Later. onDialogDismissed
     * clicks Deliver Now, which switches the mode back and reloads the cart.
     */
    private fun openDeliveryTimeDialog(list: ArrayList<String>) {
        val newInstance = DeliveryTimeSelectionBottomDialog.newInstance(list)
        newInstance.setPickupListener(object :
            DeliveryTimeSelectionBottomDialog.PickupTimeSelectionListener {
            override fun onTimePicked(mSlot: String) {
                timeSlot = mSlot
                onResume()
            }

            override fun onDialogDismissed() {
                rbtnDeliverNow.performClick()
            }
        })
        newInstance.show(supportFragmentManager, "")
    }

    /**
     * The range starts at the current moment, while the validator is built from a point one day
     * later, and the initial selection is that later point. A confirmed date is written to
     * tvDeliveryDate in the DATE_FORMAT_DD_MM_YYYY format.
     */
    @SuppressLint("RestrictedApi")
    private fun openDateSelectionDialog() {
        val today = Calendar.getInstance()
        val constraintsBuilderRange = CalendarConstraints.Builder()
        constraintsBuilderRange.setStart(today.timeInMillis)
        today.add(Calendar.DAY_OF_MONTH, 1)
        val constraintsBuilder =
            CalendarConstraints.Builder().setValidator(DateValidatorPointForward.from(today.timeInMillis))
        constraintsBuilderRange.setValidator(constraintsBuilder.build().dateValidator)
        val materialDatePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText("Select dates")
            .setCalendarConstraints(constraintsBuilderRange.build())
            .setSelection(today.timeInMillis)
            .build()
        materialDatePicker.addOnPositiveButtonClickListener {
            runOnUiThread {
            }

            findViewById<AppCompatTextView>(R.id.tvDeliveryDate).text =
                DateTimeUtil.getFormattedDate(it, DateTimeUtil.DATE_FORMAT_DD_MM_YYYY)
        }
        materialDatePicker.show(supportFragmentManager, "")
    }


    /**
     * The selected button gets the black color and every other button passed in gets darkGray.
     */
    private fun changeTextColor(selectedButton: RadioButton, vararg unselectedButtons: RadioButton) {
        val white = ContextCompat.getColor(
            this, R.color.darkGray
        )
        val black = ContextCompat.getColor(
            this, R.color.black
        )
        selectedButton.setTextColor(black)
        unselectedButtons.forEach { button ->
            button.setTextColor(white)
        }
    }

    /**
     * Requests the restaurant's offers for this user. handlePromocode receives the result on the
     * main thread.
     */
    internal fun getPromocode() {
        CoroutineScope(Dispatchers.IO).launch {
            val postParam = JsonObject()
            postParam.addProperty("user_id", getPreferenceString(this@TrayActivity, "userId"))
            postParam.addProperty("restaurant_id", restaurantId)

            val apiCall =
                safeApiCall(
                    RetrofitFactory.service.restaurantOffer(
                        postParam,
                        RetrofitFactory.credentials
                    )
                )
            withContext(Dispatchers.Main)
            {
                handlePromocode(apiCall)
            }
        }
    }


    /**
     * dialog may be null, as it is when the Apply Code button calls this. It is passed on
     * unchanged to applyPromoResult together with the code.
     */
    internal fun applyPromo(promoCode: String, dialog: Dialog?) {
        CoroutineScope(Dispatchers.IO).launch {
            val postParam = JsonObject()
            postParam.addProperty("user_id", getPreferenceString(this@TrayActivity, "userId"))
            postParam.addProperty("coupon_code", promoCode)
            postParam.addProperty("order_id", orderId)
            val apiCall =
                safeApiCall(
                    RetrofitFactory.service.applyPromo(
                        postParam,
                        RetrofitFactory.credentials
                    )
                )
            withContext(Dispatchers.Main)
            {
                applyPromoResult(apiCall, promoCode, dialog)
            }
        }

    }


    /**
     * Shows the progress dialog on the main thread before switching to IO. showCreditValue
     * receives the result.
     */
    private fun getCreditValue() {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val postParam = JsonObject()
            postParam.addProperty("user_id", getPreferenceString(this@TrayActivity, "userId"))

            val apiCall =
                safeApiCall(
                    RetrofitFactory.service.getCreditPoints(
                        postParam,
                        RetrofitFactory.credentials
                    )
                )
            withContext(Dispatchers.Main)
            {
                showCreditValue(apiCall)
            }
        }
    }


    /**
     * Slot request keyed only by restaurantId, with no user id.
     */
    internal fun getDeliveryLaterTimeSlot() {
        CoroutineScope(Dispatchers.IO).launch {
            val postParam = JsonObject()
            postParam.addProperty("restaurant_id", restaurantId)

            val apiCall =
                safeApiCall(
                    RetrofitFactory.service.getTimeSlot(
                        postParam,
                        RetrofitFactory.credentials
                    )
                )
            withContext(Dispatchers.Main)
            {
                handleDeliveryLaterTimeSlot(apiCall)
            }
        }


    }

    /**
     * Created only when an info icon is tapped. That is why every isShown check on them sits
     * inside a try.
     */
    lateinit var tooltip1: Tooltip
    lateinit var tooltip2: Tooltip
    lateinit var tooltip3: Tooltip
    lateinit var tooltip4: Tooltip
    /**
     * Charge breakdown strings shown in the info tooltips exactly as stored.
     */
    var cgst = ""
    var delivery_fee_gst = ""
    var sgst = ""
    var packaging_charges = ""
    var resturant_charges = ""
    var total_tax = ""
    /**
     * A value of 1 blocks checkout and shows address_validation_message.
     */
    var is_valid_address = 0
    var address_validation_message = ""

    /**
     * Request code that links the address screen launch to onActivityResult.
     */
    var LAUNCH_ADDRESS_ACTIVITY = 101
    /**
     * Uses only an OK result from the address screen. The chosen address arrives as a Serializable
     * under "model", and data!! throws if the result carries no intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LAUNCH_ADDRESS_ACTIVITY && resultCode == Activity.RESULT_OK) {
            addressesModel = data!!.getSerializableExtra("model") as AddressListModel.Data
            val addressType: String
            // Address type "1" is shown as Home and "2" as Office. Anything else is Other and
            // shows otherName instead.
            if (addressesModel.addressType == "1") {
                addressType = "Home"
            } else {
                if (addressesModel.addressType == "2") {
                    addressType = "Office"
                } else {
                    addressType = "Other"
                }
            }
            if (addressType == "Other") {
                txt_address_now.text = addressesModel.otherName + " - " + addressesModel.flat_no + "," + addressesModel.address
                txt_address_later.text = addressesModel.otherName + " - " + addressesModel.flat_no + "," + addressesModel.address
            } else {
                txt_address_now.text = addressType + " - " + addressesModel.flat_no + "," + addressesModel.address
                txt_address_later.text = addressType + " - " + addressesModel.flat_no + "," + addressesModel.address

            }
            // Reloads the cart so the new address coordinates are sent.
            getCartList()
        }
    }

    /**
     * Loads the user's saved addresses. addressListResult receives the result on the main thread.
     */
    private fun getAddressList() {
        CoroutineScope(Dispatchers.IO).launch {
            val postParam = JsonObject()
            postParam.addProperty("user_id", getPreferenceString(this@TrayActivity, "userId"))

            val apiCall =
                safeApiCall(
                    RetrofitFactory.service.getAddressListAsync(
                        postParam,
                        RetrofitFactory.credentials
                    )
                )
            withContext(Dispatchers.Main)
            {
                addressListResult(apiCall)
            }
        }
    }

    /**
     * The progress dialog is shown here. SetOrderAddressTask receives the activity and runs
     * entirely on Dispatchers.IO.
     */
    private fun setOrderAddress(orderId: String, addressId: String) {
        dialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            // execute runs inside this IO coroutine with the order id and address id from the
            // checkout listener.
            SetOrderAddressTask(
                orderId,
                addressId,
                this@TrayActivity
            ).execute()
        }
    }


    /**
     * Sends only the credentials, with no body. TipsResultUpdater receives the activity and the
     * result on the main thread.
     */
    private fun getTips() {
        CoroutineScope(Dispatchers.IO).launch {
            val apiCall =
                safeApiCall(
                    RetrofitFactory.service.getTip(
                        RetrofitFactory.credentials
                    )
                )
            withContext(Dispatchers.Main)
            {
                TipsResultUpdater(this@TrayActivity, apiCall).update()
            }
        }
    }
}
