/*
 * Binds a list of menu items to RecyclerView rows, showing name, price, discount, rating, a veg
 * marker and a quantity counter for each, and grays out rows flagged partially available or
 * unavailable. Callers load rows with addAll, which also records the restaurant id, or with
 * swapItems. onBindViewHolder then fills each ItemHolder and attaches its click listeners. The
 * plus and minus buttons change the item's itemCounts in place, rebind the row and pass the
 * changed item to quantityChangeListener. Adding an item while the saved cart restaurant differs
 * from restaurantId goes through showDialog, which does the same increment from the alert's
 * callback.
 */
package com.meldeto

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.eldevio.getPreferenceString
import com.eldevio.showToast
import com.eldevio.strikeText
import com.zalnevan.BottomSheet.ItemDetailsFragment
import com.galdavo.R
import com.models.RestaurantMenuModel
import com.utils.AlertUtil
import com.utils.GlideApp

class ItemListAdapter(var context: Activity, private val quantityChangeListener: (RestaurantMenuModel.CatData) -> Unit) : RecyclerView.Adapter<ItemListAdapter.ItemHolder>() {


    /**
     * Stays empty until addAll sets it, and is read only when the plus button is clicked, where it
     * is compared with the saved "cart_res" preference.
     */
    var restaurantId: String = ""
    /**
     * getData hands out this same instance, so changes a caller makes to it reach the adapter
     * without any notify call.
     */
    private var itemList = ArrayList<RestaurantMenuModel.CatData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_menu, parent, false))
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Clears the current list and then copies the given elements into it, so the caller's list
     * object is not kept. Every row is then refreshed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addAll(items: ArrayList<RestaurantMenuModel.CatData>, restaurantId: String) {
        this.itemList.clear()

        itemList.addAll(items)
        notifyDataSetChanged()
        this.restaurantId = restaurantId
    }

    fun getData(): ArrayList<RestaurantMenuModel.CatData> = itemList

    /**
     * Unlike addAll, this stores the caller's list object itself, so later changes to that list
     * show up on the next bind. The restaurantId is left unchanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun swapItems(itemList: ArrayList<RestaurantMenuModel.CatData>) {
        this.itemList = itemList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        val data = itemList[position]

        // Both branches set every image filter and every text color, so a recycled row never keeps
        // the look of the item it showed before.
        if (data.is_partially == 1 || data.is_unavailable == 1) {
            val matrix = ColorMatrix()
            // A saturation of 0 removes all color, so this one filter renders the item, veg marker
            // and star images in grayscale.
            matrix.setSaturation(0F)

            val filter: ColorFilter = ColorMatrixColorFilter(matrix)
            holder.imgItem.colorFilter = filter
            holder.labelFeatured.visibility = View.GONE
            holder.imgVegNonVeg.colorFilter = filter
            holder.img_star.colorFilter = filter
            holder.txtOriginalPrice.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txtSavedCost.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txtDescription.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txtDishName.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txtCost.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txt_dish_rating.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txtRupeeSymbol.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txt_save.setTextColor(ContextCompat.getColor(context, R.color.black))
        } else {
            holder.imgItem.colorFilter = null
            // This visibility is only provisional, because the tag and rating checks below always
            // set it again.
            holder.labelFeatured.visibility = View.VISIBLE
            holder.img_star.colorFilter = null
            holder.imgVegNonVeg.colorFilter = null

           // The tag takes priority, then a zero rating. For example, tag "" with rating 0.0 shows
           // "New", while tag "" with rating 4.2 hides the label.
           if(data.tag.isNotEmpty()){
               holder.labelFeatured.visibility = View.VISIBLE
               holder.labelFeatured.text = data.tag

           }else if(data.rating.toString()=="0.0"){
               holder.labelFeatured.visibility = View.VISIBLE
               holder.labelFeatured.text = "New"

           }
           else{
               holder.labelFeatured.visibility = View.GONE

           }
            holder.txtOriginalPrice.setTextColor(ContextCompat.getColor(context, R.color.darkGray))
            holder.txtSavedCost.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            holder.txtDescription.setTextColor(ContextCompat.getColor(context, R.color.lightBlack))
            holder.txtDishName.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txtCost.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            holder.txt_dish_rating.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            holder.txtRupeeSymbol.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            holder.txt_save.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        }


        // The struck-through price is the price before discount. For example, discountAmount 20
        // and price 80 give "100.00".
        holder.txtOriginalPrice.text = String.format("%.2f", data.discountAmount.toFloat() + data.price.toFloat())
        holder.txtSavedCost.text = "\u20B9 ${data.discountAmount}"
        holder.txtOriginalPrice.strikeText()
        holder.txtDescription.text = data.description
        holder.txtDishName.text = data.itemName
        holder.txtCost.text = data.price


        // The restaurant drawable is shown while the image loads.
        GlideApp.with(holder.imgItem).load(data.image).placeholder(R.drawable.restaurant).into(holder.imgItem)

        // Only "0" selects the veg icon; any other value, including an empty string, selects the
        // non-veg icon.
        if (data.foodDishType == "0")

            holder.imgVegNonVeg.setImageResource(R.drawable.icon_veg)
        else
            holder.imgVegNonVeg.setImageResource(R.drawable.icon_nonveg)


        // This local value shadows the adapter's context for the rest of the method. The
        // preference reads and toasts in the click listeners below use the row view's context.
        val context = holder.txtCount.context
        val colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary)
        val lightGray = ContextCompat.getColor(context, R.color.darkGray)
        val white = ContextCompat.getColorStateList(context, R.color.lightGray)
        val orange = ContextCompat.getColorStateList(context, R.color.orange_16)


        holder.txtCount.text = data.itemCounts.toString()

        // A positive count shows colorPrimary text on the orange_16 tint; zero shows darkGray text
        // on the lightGray tint.
        if (data.itemCounts > 0) {
            holder.txtCount.setTextColor(colorPrimary)
            holder.txtCount.backgroundTintList = orange
        } else {
            holder.txtCount.setTextColor(lightGray)
            holder.txtCount.backgroundTintList = white
        }

        holder.txt_dish_rating.text = "${data.rating} (${data.rating_count})"


        // Tapping anywhere on the row opens the details sheet for this item.
        holder.mainView.setOnClickListener {
            openDetails(data)
        }
        // The checks run in order: store closed, then partially available, then count above zero.
        // The count therefore never drops below 0, and the listener receives the already
        // decremented item.
        holder.btnMinus.setOnClickListener {
            if (getPreferenceString(context, "available_status") == "Closed")
            {
                showToast(context, context.getString(R.string.validation_delivery_not_available_at_the_moment))
            }
            else if (data.is_partially == 1)
            {
                showToast(context, "This time item is not available")
            }
            else if (data.itemCounts > 0) {
                data.itemCounts--
                notifyItemChanged(position)
                quantityChangeListener(data)

            }

        }
        holder.btnPlus.setOnClickListener {

            // A closed store blocks adding. Otherwise, a non-empty "cart_res" that matches
            // restaurantId adds directly, and a different one routes through showDialog. A null or
            // empty "cart_res" also adds directly.
            if (getPreferenceString(context, "available_status") == "Closed")
            {
                showToast(context, context.getString(R.string.validation_delivery_not_available_at_the_moment))
            }
            else

            if (getPreferenceString(context, "cart_res") != null && getPreferenceString(context, "cart_res")!!.isNotEmpty()){
                if (getPreferenceString(context, "cart_res") == restaurantId){
                    if (data.is_partially == 1 || data.is_unavailable == 1){
                        showToast(context, "This time item is not available")
                    }else{
                        // Counts stop at 1000: a count of 999 goes to 1000, and any further
                        // presses are ignored.
                        if (data.itemCounts < 1000) {
                            data.itemCounts++
                            notifyItemChanged(position)
                            quantityChangeListener(data)
                        }
                    }
                }else{
                    // The increment is left to the alert's callback in showDialog.
                    showDialog(position)

                }
            }
            else{
                if (data.is_partially == 1 || data.is_unavailable == 1){
                    showToast(context, "This time item is not available")
                }else{
                    if (data.itemCounts < 1000) {
                        data.itemCounts++
                        notifyItemChanged(position)
                        quantityChangeListener(data)
                    }
                }

            }
        }


        // The offer strip is shown only for a positive discount.
        if (data.discountAmount.toFloat() > 0) {
            holder.layoutOffer.visibility = View.VISIBLE
        } else {
            holder.layoutOffer.visibility = View.GONE
        }


    }

    /**
     * The block passed to showAlertQty increments the item at position, rebinds that row and
     * notifies the listener. It reads itemList when the block runs, with the same 1000 cap as a
     * direct add.
     */
    fun showDialog(position: Int) {

        AlertUtil.showAlertQty(context, "Your cart contains dishes from another restaurant. Do you want to discard the selection and add dishes from this restaurant?") {

            if (itemList[position].itemCounts < 1000) {
                itemList[position].itemCounts++
                notifyItemChanged(position)
                quantityChangeListener(itemList[position])

            }

        }

    }

    /**
     * The sheet is shown only when the adapter's context is an AppCompatActivity; otherwise the
     * tap does nothing. It receives just the image, name and price, with an empty fragment tag.
     */
    fun openDetails(data: RestaurantMenuModel.CatData) {
        val activity: AppCompatActivity? = (context as? AppCompatActivity)
        val dialog = ItemDetailsFragment(data.image, data.itemName, data.price)
        if (activity != null) {
            dialog.show(activity.supportFragmentManager, "")
        }
    }

    /**
     * Looks up every child view once when a row is inflated, so binding a recycled row reuses
     * these references instead of searching the layout again.
     */
    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutOffer: LinearLayout = itemView.findViewById(R.id.layoutOffer)
        val layoutRatings: LinearLayout = itemView.findViewById(R.id.layoutRating)
        val txtOriginalPrice: TextView = itemView.findViewById(R.id.txtOriginalPrice)
        val txtCount: TextView = itemView.findViewById(R.id.txtCount)
        val txtDishName: TextView = itemView.findViewById(R.id.txtDishName)
        val txtDescription: TextView = itemView.findViewById(R.id.txtDescription)
        val txtCost: TextView = itemView.findViewById(R.id.txtCost)
        val txtSavedCost: TextView = itemView.findViewById(R.id.txtSavedCost)
        val labelFeatured: TextView = itemView.findViewById(R.id.labelFeatured)
        val btnMinus: AppCompatImageView = itemView.findViewById(R.id.btnMinus)
        val imgItem: AppCompatImageView = itemView.findViewById(R.id.imgItem)
        val img_star: AppCompatImageView = itemView.findViewById(R.id.img_star)
        val imgVegNonVeg: AppCompatImageView = itemView.findViewById(R.id.imgVegNonVeg)
        val btnPlus: AppCompatImageView = itemView.findViewById(R.id.btnPlus)
        val txt_dish_rating: TextView = itemView.findViewById(R.id.txt_dish_rating)
        val txt_save: TextView = itemView.findViewById(R.id.txt_save)
        val txtRupeeSymbol: TextView = itemView.findViewById(R.id.txtRupeeSymbol)
        val mainView: ConstraintLayout = itemView.findViewById(R.id.mainView)
    }
}
