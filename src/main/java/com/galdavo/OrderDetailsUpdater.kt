/*
 * Fills OrderDetailActivity's order detail screen from a fetched OrderDetailModel result, writing
 * straight into the activity's views and fields. update() dismisses the activity's dialog on every
 * path. On success it stores the first order record in activity.modelDetails and from it sets the
 * labels, charge fields, a two-entry address list, the item list and the review section. It reads
 * activity.list and itemsAdapter, so the activity must have set them up before calling it. An API
 * error shows an alert; any other failure only prints its stack trace.
 */
package com.galdavo

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.OrderAddressAdapter
import com.eldevio.ApiResult
import com.eldevio.setDivider
import com.eldevio.strikeText
import com.github.ornolfr.ratingview.RatingView
import com.google.android.material.button.MaterialButton
import com.models.CartModel
import com.models.OrderDetailAddressModel
import com.models.OrderDetailModel
import com.utils.AlertUtil
import java.text.DecimalFormat

class OrderDetailsUpdater(
    private val activity: OrderDetailActivity,
    private val apiResult: ApiResult<OrderDetailModel>
) {
    fun update() {
        // The dialog is dismissed before the branch, so it closes whether the call succeeded,
        // returned an API error or failed.
        activity.dialog.dismiss()

        when (apiResult) {
            is ApiResult.Success -> {
                // Clearing first keeps repeated calls from piling up entries; after this call the
                // list holds exactly the two addresses added below.
                activity.list.clear()
                // Only the first record is used; `!!` throws if data or its inner list is null,
                // and get(0) throws on an empty list, so update() then stops here.
                activity.modelDetails = apiResult.data?.data?.get(0)!!

                var priceSum = 0.0
                activity.modelDetails?.apply {
                    for (s in order_items) {
                        priceSum += s.price.toDouble()
                    }
                }

                activity.findViewById<TextView>(R.id.payment_type).text =
                    "Paid by " + apiResult.data!!.data?.get(0)!!.payment_mode
                activity.findViewById<TextView>(R.id.txt_order_id).text =
                    "#" + activity.modelDetails.order_id

                // Only the fixed prefix goes here; the date itself is written to the separate
                // txt_date view just below.
                activity.findViewById<TextView>(R.id.txt_status_text).text = "Ordered on "

                activity.findViewById<TextView>(R.id.txt_date).text =
                    activity.modelDetails.created_date
                // Counts order item rows, not units: two rows each with qty 3 show "Items(2)".
                activity.findViewById<TextView>(R.id.txtItemCount).text =
                    "Items(" + activity.modelDetails.order_items.size + ")"

                // Visibility is set on both branches, so an order without notes hides a section an
                // earlier call may have shown.
                if (activity.modelDetails.additional_notes.isNotEmpty()) {
                    activity.findViewById<LinearLayout>(R.id.linear_notes).visibility =
                        View.VISIBLE
                    activity.findViewById<TextView>(R.id.txt_notes_additional).text =
                        activity.modelDetails.additional_notes
                } else {
                    activity.findViewById<LinearLayout>(R.id.linear_notes).visibility =
                        View.GONE
                }

//                 taxes
                activity.cgst = activity.modelDetails.cgst.toString()
                // These charge values are copied onto the activity as strings; note that
                // resturant_charges is filled from delivery_fee, while packaging_charges keeps its
                // own value.
                activity.sgst = activity.modelDetails.sgst.toString()
                activity.delivery_fee_gst = activity.modelDetails.delivery_fee_gst.toString()
                activity.packaging_charges = activity.modelDetails.packaging_charges.toString()
                activity.resturant_charges = activity.modelDetails.delivery_fee.toString()

                // credits
                if (activity.modelDetails.credit.toDouble() > 0) {
                    // Any credit used, such as 0.50, is shown; none shows ₹ 0.0.
                    activity.findViewById<TextView>(R.id.txtCDiscount).text =
                        "₹ " + activity.modelDetails.credit
                } else {
                    activity.findViewById<TextView>(R.id.txtCDiscount).text = "₹ 0.0"
                }

                //Savings
                if (activity.modelDetails.total_saving == "0.00") {
                    // The test is an exact string match: only "0.00" hides the row, while "0",
                    // "0.0" or any other text shows it with the raw value.
                    activity.findViewById<RelativeLayout>(R.id.relative_saving).visibility =
                        View.GONE
                } else {
                    activity.findViewById<RelativeLayout>(R.id.relative_saving).visibility =
                        View.VISIBLE
                    activity.findViewById<TextView>(R.id.txtSavings).text =
                        activity.modelDetails.total_saving
                }

                //payment summary
                activity.findViewById<TextView>(R.id.txtSubTotal).text =
                    "₹ " + activity.modelDetails.subtotal
                // The original price is shown struck through, next to the discount and charges,
                // while txtAmount carries the total.
                activity.findViewById<TextView>(R.id.txtTotal).text =
                    "₹ " + activity.modelDetails.original_price
                strikeText(activity.findViewById<TextView>(R.id.txtTotal))
                activity.findViewById<TextView>(R.id.txtDiscount).text =
                    "₹ " + activity.modelDetails.discount
                activity.findViewById<TextView>(R.id.txtDeliveryCharges).text =
                    "₹ " + activity.modelDetails.delivery_fee
                activity.findViewById<TextView>(R.id.txtRestCharges).text =
                    "₹ " + activity.modelDetails.packaging_charges
                // Unlike the other amounts, the total is written without the "₹ " prefix.
                activity.findViewById<TextView>(R.id.txtAmount).text = activity.modelDetails.total

                // The first address entry is the restaurant: its name as the title, with the
                // order's address and order date.
                val model =
                    OrderDetailAddressModel(
                        activity.modelDetails.restaurant_details.name,
                        activity.modelDetails.address,
                        activity.modelDetails.order_date
                    )
                var addressTitle = ""
                // Type "1" maps to Home and "2" to Office; any other value, including an empty
                // string, falls to Other.
                if (activity.modelDetails.delivery_address_type == "1") {
                    addressTitle = "Home"
                } else if (activity.modelDetails.delivery_address_type == "2") {
                    addressTitle = "Office"
                } else {
                    addressTitle = "Other"
                }
                val model1 =
                    OrderDetailAddressModel(
                        addressTitle,
                        activity.modelDetails.delivery_address,
                        activity.modelDetails.order_date
                    )

                // The restaurant entry is added before the delivery entry, and the adapter
                // receives them in that order.
                activity.list.add(model)
                activity.list.add(model1)

                // A new adapter is made and attached on each call, then given the freshly built
                // list.
                val adapter = OrderAddressAdapter(activity)
                activity.findViewById<RecyclerView>(R.id.rcvAddresses).adapter = adapter
                adapter.addAll(activity.list)

                activity.findViewById<RecyclerView>(R.id.rcvTrayItems).adapter =
                    activity.itemsAdapter
                activity.findViewById<RecyclerView>(R.id.rcvTrayItems).setDivider()
                // Each order item is copied into a CartModel.CartItem so the activity's shared
                // itemsAdapter can show it.
                val cartItems: ArrayList<CartModel.CartItem> = arrayListOf()
                for (i in activity.modelDetails.order_items) {
                    val item = CartModel.CartItem().apply {
                        itemId = i.item_id
                        logo_image = i.image
                        // qty is parsed with toInt(), so text such as "2.0" throws; this sits
                        // outside the try blocks, so the exception leaves update() and the
                        // remaining views stay unset.
                        qty = i.qty.toInt()
                        price = i.price
                        itemName = i.item_name
                        notes = i.notes
                    }
                    cartItems.add(item)
                }
                activity.itemsAdapter.addAll(cartItems, false)
                // review
                try {
                    // Only status_id 9 shows the delivery date and the review controls; every
                    // other status hides the notice, the rating panel and the add-review button.
                    // Any exception in this block is printed, leaving the views as far as they
                    // were set.
                    if (activity.modelDetails.status_id == 9) {
                        activity.findViewById<View>(R.id.delivery_view).visibility = (View.VISIBLE)
                        activity.findViewById<TextView>(R.id.txt_delivery_date).visibility =
                            (View.VISIBLE)
                        // If order_history is empty, [0] throws, and the catch hides both delivery
                        // views instead of leaving them visible without a date.
                        try {

                            // Only the exact value "Pickup" gets the picked-up wording; any other
                            // delivery_type gets the delivered wording. Both use the first history
                            // entry's created_date.
                            if (activity.modelDetails.delivery_type == "Pickup") {
                                activity.findViewById<TextView>(R.id.txt_delivery_date).text =
                                    "Picked up on " + activity.modelDetails.order_history[0].created_date.toString()
                            } else {
                                activity.findViewById<TextView>(R.id.txt_delivery_date).text =
                                    "Order delivered on " + activity.modelDetails.order_history[0].created_date.toString()
                            }
                            activity.findViewById<TextView>(R.id.txt_delivery_date).visibility =
                                (View.VISIBLE)

                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            activity.findViewById<View>(R.id.delivery_view).visibility = (View.GONE)
                            activity.findViewById<TextView>(R.id.txt_delivery_date).visibility =
                                (View.GONE)
                        }

                        // When review_publish is 1 the given ratings and review text are shown;
                        // otherwise only the add-review button is offered.
                        if (activity.modelDetails.review_publish == 1) {

                            activity.findViewById<TextView>(R.id.unpublish_text).visibility =
                                (View.GONE)
                            activity.findViewById<MaterialButton>(R.id.btnAddReview).visibility =
                                (View.GONE)
                            activity.findViewById<LinearLayout>(R.id.linear_rating).visibility =
                                (View.VISIBLE)
                            activity.findViewById<RatingView>(R.id.ratingOrder).rating =
                                activity.modelDetails.order_rating.toFloat()
                            // "0.0" gives exactly one decimal place: a rating of 4 shows "4.0" and
                            // 3.47 shows "3.5".
                            val ratingFormat = DecimalFormat("0.0")
                            activity.findViewById<TextView>(R.id.txtOrderRating).text =
                                ratingFormat.format(activity.modelDetails.order_rating.toDouble())

                            activity.findViewById<RatingView>(R.id.ratingDish).rating =
                                activity.modelDetails.dish_rating.toFloat()
                            activity.findViewById<TextView>(R.id.review).text =
                                activity.modelDetails.order_review
                            activity.findViewById<TextView>(R.id.txtDishRating).text =
                                ratingFormat.format(activity.modelDetails.dish_rating.toDouble())

                            // These assignments run after the ones above and override them: with
                            // review_unpublish 1 the rating panel is hidden again and the
                            // unpublish notice shown. The add-review button stays hidden in both
                            // cases.
                            if (activity.modelDetails.review_unpublish == 1) {
                                activity.findViewById<TextView>(R.id.unpublish_text).visibility =
                                    (View.VISIBLE)
                                activity.findViewById<LinearLayout>(R.id.linear_rating).visibility =
                                    (View.GONE)
                                activity.findViewById<MaterialButton>(R.id.btnAddReview).visibility =
                                    (View.GONE)
                            } else {
                                activity.findViewById<TextView>(R.id.unpublish_text).visibility =
                                    (View.GONE)
                                activity.findViewById<LinearLayout>(R.id.linear_rating).visibility =
                                    (View.VISIBLE)
                                activity.findViewById<MaterialButton>(R.id.btnAddReview).visibility =
                                    (View.GONE)
                            }
                        } else {

                            // No published review: the add-review button is the only review
                            // element shown.
                            activity.findViewById<TextView>(R.id.unpublish_text).visibility =
                                (View.GONE)
                            activity.findViewById<LinearLayout>(R.id.linear_rating).visibility =
                                (View.GONE)
                            activity.findViewById<MaterialButton>(R.id.btnAddReview).visibility =
                                (View.VISIBLE)
                        }
                    } else {
                        activity.findViewById<TextView>(R.id.unpublish_text).visibility =
                            (View.GONE)
                        activity.findViewById<LinearLayout>(R.id.linear_rating).visibility =
                            (View.GONE)
                        activity.findViewById<MaterialButton>(R.id.btnAddReview).visibility =
                            (View.GONE)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

                // This runs after the try block even if the review section failed, so both rating
                // bars become display-only and cannot be changed by touch.
                activity.findViewById<RatingView>(R.id.ratingDish).setIsIndicator(true)
                activity.findViewById<RatingView>(R.id.ratingOrder).setIsIndicator(true)
            }
            is ApiResult.ApiError -> {
                // An API error shows its message in an alert, and the screen's fields keep their
                // earlier contents.
                AlertUtil.showAlert(activity, apiResult.error.message)
            }
            is ApiResult.Error -> {
                // Other failures are only printed; the dialog is already closed and the user is
                // shown nothing.
                apiResult.exception.printStackTrace()
            }
        }
    }
}
