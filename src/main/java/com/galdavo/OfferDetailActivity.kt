/*
 * Shows one restaurant offer, fetched by the offer id passed in the intent, and fills in its
 * image, title, coupon code, provider and description. For a combo offer it also lists the
 * included items and shows a button that adds every item to the user's cart. The fetch stores the
 * items in list. On a tap, those items are copied into cart_List. updateCart then sends them in
 * order, using position to track progress. When the last item is added, the activity opens
 * TrayActivity with the coupon and closes itself.
 */
package com.galdavo

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldeto.ItemOfferListAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.google.gson.JsonObject
import com.models.CartModel
import com.models.OfferDetailModel
import com.utils.AlertUtil
import com.utils.GlideApp
import com.utils.ProgressDialog
import kotlinx.android.synthetic.main.activity_offer_detail.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OfferDetailActivity : AppCompatActivity() {
    var id = ""
    var res_id = ""
    val dialog: ProgressDialog by lazy { ProgressDialog(this) }
    var list = ArrayList<OfferDetailModel.Item>()
    var cart_List = ArrayList<CartModel.CartItem>()
    var coupon = ""
    /**
     * Index of the next cart_List item to send. It only moves forward after the server accepts an
     * item, so it also counts how many items have been added.
     */
    var position = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_detail)

        // A missing extra becomes an empty string, so the offer request and cart requests still
        // run with an empty id.
        id = intent.getStringExtra("id") ?: ""
        res_id = intent.getStringExtra("res_id") ?: ""
        getOfferDetails()

        btn_repeat.setOnClickListener {
            // list stays empty until a combo offer has loaded, so a tap before then does nothing.
            if (!list.isNullOrEmpty()) {
                // Built once, so a tap after a failed add resumes at the failed item.
                if (cart_List.isEmpty()) for (i in list) {
                    cart_List.add(CartModel.CartItem().apply {
                        this.itemId = i.item_id
                        this.qty = 1
                        this.price = i.price
                        this.notes = ""
                    })
                }
                // Only the item at position is sent here; updateCart sends the rest one at a time,
                // each after the previous one succeeds. The button waits until then or an error.
                btn_repeat.isEnabled = false
                updateCart(cart_List[position])
            }
        }
    }

    private fun getOfferDetails() {
        dialog.show()
        // The request runs on the IO dispatcher, and all view changes below switch back to Main
        // through withContext.
        CoroutineScope(Dispatchers.IO).launch {
            val param = JsonObject().apply {
                addProperty("offer_id", id)
            }
            val result = safeApiCall(RetrofitFactory.getService().getRestauratOfferDetail(param,RetrofitFactory.credentials))
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                when (result) {
                    is ApiResult.Success -> {
                        // Any exception while reading the response or setting views is swallowed,
                        // so the screen can stay partly filled.
                        try {
                            val data = result.data!!.data
                            try {
                                // An image load failure is ignored on its own, so the text fields
                                // are still filled.
                                GlideApp.with(this@OfferDetailActivity).load(data.image).placeholder(R.drawable.special_offer).into(img_offer_photo)
                            } catch (e: Exception) {
                            }
                            coupon = data.coupon_code
                            txt_title.text = data.discount_name
                            txt_title2.text = "Apply Code: $coupon"
                            txt_res.text = data.combo_offer_by
                            txt_offer_details.text = data.description
                            // Only this exact offer_type string shows the item list and the
                            // button; any other value hides them.
                            if (data.offer_type == "Combo Offer") {
                                txt_include.visibility = View.VISIBLE
                                recycle_view.visibility = View.VISIBLE
                                btn_repeat.visibility = View.VISIBLE
                                // list is what the button turns into cart items, while the adapter
                                // gets the same items plus res_id for display.
                                list.addAll(data.item)
                                recycle_view.layoutManager = LinearLayoutManager(this@OfferDetailActivity)
                                val adapter = ItemOfferListAdapter(this@OfferDetailActivity)
                                recycle_view.adapter = adapter
                                adapter.addAll(data.item as ArrayList<OfferDetailModel.Item>, res_id)
                            } else {
                                txt_include.visibility = View.GONE
                                recycle_view.visibility = View.GONE
                                btn_repeat.visibility = View.GONE
                            }
                        } catch (e: Exception) {
                        }
                    }
                    is ApiResult.ApiError -> AlertUtil.showAlert(this@OfferDetailActivity, result.error.message)
                    is ApiResult.Error -> result.exception.printStackTrace()
                }
            }
        }
    }

    // Adds the cart items one after another; opens the tray once the last one is added.
    fun updateCart(item: CartModel.CartItem) {
        CoroutineScope(Dispatchers.IO).launch {
            val param = JsonObject().apply {
                // The user id is read from preferences on each request.
                addProperty("user_id", getPreferenceString(this@OfferDetailActivity, "userId"))
                addProperty("restaurant_id", res_id)
                addProperty("item_id", item.itemId)
                addProperty("qty", item.qty)
                addProperty("price", item.price)
                addProperty("notes", item.notes)
            }
            val result1 = safeApiCall(RetrofitFactory.getService().addToCartAsync(param,RetrofitFactory.credentials))
            withContext(Dispatchers.Main) {
                when (result1) {
                    is ApiResult.Success -> {
                        // Example: with three items, the third success makes position 3, which
                        // equals list.size, so the tray opens.
                        position += 1
                        if (list.size == position) {
                            val intent = Intent(this@OfferDetailActivity, TrayActivity::class.java)
                            intent.putExtra("coupon",coupon)
                            startActivity(intent)
                            // Finishing here removes the offer screen, so going back from the tray
                            // does not return to it.
                            finish()
                        } else {
                            // Each accepted item starts the next request in a new coroutine, so
                            // only one add is in flight at a time.
                            updateCart(cart_List[position])
                        }
                    }
                    is ApiResult.ApiError -> {
                        // position is left unchanged, so the next tap retries the item that
                        // failed.
                        btn_repeat.isEnabled = true
                        AlertUtil.showAlert(this@OfferDetailActivity, result1.error.message)
                    }
                    is ApiResult.Error -> {
                        btn_repeat.isEnabled = true
                        result1.exception.printStackTrace()
                    }
                }
            }
        }
    }
}
