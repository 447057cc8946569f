/*
 * Collects a restaurant rating, an optional delivery rating, per-dish ratings and a comment for
 * one order, then submits them. onCreate reads the order from the intent, hides the delivery
 * section for Pickup orders and fills the dish adapter from the order items. The Apply button
 * checks every rating, then sends the order rating on an IO coroutine. On success, goToDishRating
 * sends one request per dish and counts the successes on the main thread. When the count reaches
 * the list size it posts EventRating and finishes. The comment is edited in a bottom sheet and
 * copied back into edtMsg.
 */
package com.galdavo

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meldeto.DishRatingAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setDivider
import com.eldevio.setTransparentStatusBar
import com.eldevio.showToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.models.CartModel
import com.models.EventRating
import com.models.OrderDetailModel
import com.utils.ProgressDialog
import kotlinx.android.synthetic.main.activity_your_ratings.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class YourRatingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate from the "model" extra. A missing extra, or one of another type, makes
     * the cast throw.
     */
    lateinit var model: OrderDetailModel.Data
    private val adapter: DishRatingAdapter by lazy { DishRatingAdapter() }
    /**
     * Set to true by radOrder and to false by radDish, tracking which panel is visible.
     */
    var restaurant = true
    /**
     * These three are filled when Apply is tapped and read later when the request bodies are
     * built.
     */
    var restaurant_rating: String = ""
    var delivery_rating: String = ""
    var rating_text: String = ""

    val dialog: ProgressDialog by lazy { ProgressDialog(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_ratings)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        setTransparentStatusBar()

        // Every later step reads delivery_type, order_id and order_items from this object.
        model = intent.getSerializableExtra("model") as OrderDetailModel.Data

        // The "Pickup" check is repeated in validation and in the request body, so all three must
        // stay in step.
        if (model.delivery_type == "Pickup") {
            caption_delivery.visibility = View.GONE
            linear_delivery.visibility = View.GONE
        } else {
            caption_delivery.visibility = View.VISIBLE
            linear_delivery.visibility = View.VISIBLE
        }

        // This click happens before the listener below is attached, so it only checks the button
        // and none of the listener code runs.
        radOrder.performClick()
        radOrder.setOnClickListener {
            restaurant = true
            linear_order.visibility = View.VISIBLE
            recycle_dishes.visibility = View.GONE
        }
        radDish.setOnClickListener {
            restaurant = false
            linear_order.visibility = View.GONE
            recycle_dishes.visibility = View.VISIBLE
        }

        //DELIVERY RATING
        ratingDish2.setOnRatingChangedListener { oldRating, newRating ->
            txt_delivery.text = newRating.toString()
        }
        //RESTAURANT RATING
        ratingDish.setOnRatingChangedListener { oldRating, newRating ->
            txt_restaurant.text = newRating.toString()
        }

        val list = arrayListOf<CartModel.CartItem>()

        recycle_dishes.adapter = adapter
        recycle_dishes.setDivider()

        // Each order item becomes a CartItem so the adapter can show it and hold its dish_rating.
        for (data in model.order_items) {
            CartModel.CartItem().apply {
                itemId = data.item_id
                logo_image = data.image
                qty = data.qty.toInt()
                price = data.price
                itemName = data.item_name
                notes = data.notes
            }.also { list.add(it) }
        }

        adapter.addAll(list)

        //APPLY RATINGS
        btnApply.setOnClickListener {
            // Values are read from the UI only at this point. Later rating changes are picked up
            // only by tapping Apply again.
            rating_text = edtMsg.text.toString().trim()
            // CHECKING DATAS ARE EMPTY OR NOT
            restaurant_rating = txt_restaurant.text.toString()
            // The text comes from the rating listener's newRating.toString(), so a 4-star rating
            // yields "4.0". Empty text and "0.0" are both rejected.
            if (!(restaurant_rating.isNotEmpty() && restaurant_rating != "0.0")) {
                this.showToast("Please Give Restaturant Rating")
                return@setOnClickListener
            }
            // Pickup orders skip this check and keep whatever delivery_rating already holds.
            if (!(model.delivery_type == "Pickup")) {
                delivery_rating = txt_delivery.text.toString()
                if (!(delivery_rating.isNotEmpty() && delivery_rating != "0.0")) {
                    this.showToast("Please Give Delivery Rating")
                    return@setOnClickListener
                }
            }
            for (data in adapter.getListRating()) {
                // Each dish is rejected when its rating is empty or exactly "0". The first failing
                // dish stops the loop and is named in the toast.
                if (!(data.dish_rating.isNotEmpty() && data.dish_rating != "0")) {
                    this.showToast("Please Give rating to ${data.itemName} Dish")
                    return@setOnClickListener
                }
            }
            // IF EVERYTHING IS FINE THEN API CALLS
            applyRestaurantRating()
        }

        edtMsg.setOnClickListener {
            showDialog(edtMsg.text.toString())
        }
    }

    private fun applyRestaurantRating() {
        // The progress dialog stays up through both the order request and the dish requests. It is
        // dismissed only on failure or completion.
        dialog.show()
        // The body is built and sent on IO, then control switches to Main before the result
        // touches the UI.
        CoroutineScope(Dispatchers.IO).launch {
            val obj = JsonObject()
            obj.addProperty("user_id", getPreferenceString("userId"))
            obj.addProperty("order_id", model.order_id)
            obj.addProperty("food_rating", restaurant_rating)
            // delivery_rating is omitted for Pickup orders, matching the validation in onCreate.
            if (!(model.delivery_type == "Pickup")) {
                obj.addProperty("delivery_rating", delivery_rating)
            }
            obj.addProperty("comments", rating_text)
            val deferred = RetrofitFactory.getService().orderResRating(obj, RetrofitFactory.credentials)
            val result = safeApiCall(deferred)
            // Success hands off to goToDishRating with the dialog still showing. Any other result
            // just dismisses it, leaving the screen open for another try.
            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiResult.Success -> goToDishRating()
                    else -> dialog.dismiss()
                }
            }
        }
    }

    fun goToDishRating() {
        // If any dish has an empty rating, no dish requests are sent and the screen closes
        // straight away.
        var check_dish_rating = true
        for (data in adapter.getListRating()) {
            if (data.dish_rating == "") {
                check_dish_rating = false
            }
        }
        if (!check_dish_rating) {
            EventBus.getDefault().post(EventRating())
            dialog.dismiss()
            finish()
        } else {
            // count is reset here so that a retry after a failed batch starts again from zero.
            count = 0
            for (data in adapter.getListRating()) {
                applyDishRating(data, adapter.getListRating().size)
            }
        }
    }

    /**
     * This is shared by every applyDishRating coroutine. It is changed only inside
     * withContext(Main), so increments never run at the same time.
     */
    var count: Int = 0

    /**
     * size is the list length at dispatch time. With 3 dishes, the third success makes count 3,
     * which equals size and finishes the activity.
     */
    private fun applyDishRating(cart: com.models.CartModel.CartItem, size: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            val obj = JsonObject()
            obj.addProperty("user_id", getPreferenceString("userId"))
            obj.addProperty("dish_id", cart.itemId)
            obj.addProperty("order_id", model.order_id)
            obj.addProperty("rating", cart.dish_rating)
            obj.addProperty("comments", rating_text)
            val deferred = RetrofitFactory.getService().orderDishRating(obj, RetrofitFactory.credentials)
            val result = safeApiCall(deferred)
            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiResult.Success -> {
                        count++
                        // all dish ratings sent
                        if (count == size) {
                            EventBus.getDefault().post(EventRating())
                            dialog.dismiss()
                            finish()
                        }
                    }
                    else -> dialog.dismiss()
                }
            }
        }
    }

    fun showDialog(text: String){
        val bottomSheet = BottomSheetDialog(this, R.style.DialogStyle)
        // On show, the sheet is forced into the expanded state and its container re-laid out so
        // the whole form is visible.
        bottomSheet.setOnShowListener { dialog ->
            val dialog = dialog as BottomSheetDialog
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = dialog.behavior
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheet.parent.parent.requestLayout()
            }
        }
        val layoutInflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_rating, null)
        bottomSheet.setContentView(bottomSheetView)

        val edittext = bottomSheetView.findViewById<EditText>(R.id.edittext)
        val textLength = bottomSheetView.findViewById<TextView>(R.id.text_lenght)
        edittext.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This counter shows the current length, so typing "Great" displays 5.
                textLength.text = (s?.length ?: 0).toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // setText runs after the watcher is attached, so the counter already shows the length of
        // the text passed in.
        edittext.setText(text)
        bottomSheetView.findViewById<TextView>(R.id.txt_text).text = "Tell us about your experience"

        edittext.requestFocus()
        edittext.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            // show the keyboard while the input is focused
            if (hasFocus) {
                // The soft keyboard is requested only when focus is gained.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        val icCancel = bottomSheetView.findViewById<ImageView>(R.id.ic_cancel)
        val addButton = bottomSheetView.findViewById<Button>(R.id.add)
        icCancel.setOnClickListener {
            if (bottomSheet.isShowing) {
                bottomSheet.dismiss()
            }
        }
        addButton.setOnClickListener {
            // Empty text is ignored, so the sheet stays open and edtMsg keeps its old value.
            if (edittext.text.isNotEmpty()) {
                edtMsg.setText(edittext.text)
                if (bottomSheet.isShowing) {
                    bottomSheet.dismiss()
                }
            }
        }
        bottomSheet.show()
    }
}
