/*
 * Shows a row per suggested dish with its name, image, veg or non-veg badge, current price,
 * struck-through original price and saved amount. addAll replaces the whole list and redraws it,
 * then onBindViewHolder fills each row from one CatData. Tapping a row's add button raises that
 * item's count in place, redraws only that row and hands the same item to the listener given to
 * the constructor.
 */
package com.meldeto

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.eldevio.strikeText
import com.galdavo.R
import com.models.CartModel
import com.utils.GlideApp

import kotlinx.android.synthetic.main.item_tray_suggestions.view.*

import java.util.ArrayList

@SuppressLint("SetTextI18n")
class TraySuggestionsAdapter(private val quantityChangeListener: (item: CartModel.RestaurantDetails.CatData) -> Unit) :
    RecyclerView.Adapter<TraySuggestionsAdapter.ItemHolder>() {
    /**
     * Holds the same CatData objects the caller passed in, so a count raised here also changes the
     * caller's item.
     */
    private var itemList: ArrayList<CartModel.RestaurantDetails.CatData> = arrayListOf()

    /**
     * Clearing first makes each call a full replacement rather than an append, and
     * notifyDataSetChanged then rebinds every visible row.
     */
    fun addAll(items: ArrayList<CartModel.RestaurantDetails.CatData>) {
        itemList.clear()
        itemList.addAll(items)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tray_suggestions, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val data = itemList[position]
        // original price is the discounted price plus the discount
        // A dish sent without a discount has none.
        holder.txtOriginalPrice.text= "%.2f".format((data.discountAmount.toFloatOrNull() ?: 0f)+data.price.toFloat())
        holder.txtSavedCost.text = data.discountAmount
        holder.txtOriginalPrice.strikeText()
        holder.txtDishName.text = data.itemName
        holder.txtCost.text = data.price
        GlideApp.with(holder.imgItem).load(data.image)
            .placeholder(R.drawable.restaurant).into(holder.imgItem)
        // Only the exact string "0" picks the veg icon; any other value, including empty, shows
        // the non-veg icon.
        if (data.foodDishType == "0") {
            holder.imgVegNonVeg.setImageResource(R.drawable.icon_veg)
        } else {
            holder.imgVegNonVeg.setImageResource(R.drawable.icon_nonveg)
        }
        holder.btn_add.setOnClickListener {
            // Count stops at 1000, after which taps do nothing; otherwise the row is rebound
            // before the listener sees the raised count.
            if (data.itemCounts < 1000) {
                data.itemCounts += 1
                this.notifyItemChanged(position)
                quantityChangeListener.invoke(data)
            }
        }

        // The offer strip is shown only for a discount above zero, so "0" or "0.00" hide it.
        if(data.discountAmount.toFloat()>0){
            holder.layoutOffer.visibility=View.VISIBLE
        }
        else{
            holder.layoutOffer.visibility=View.GONE

        }
    }

    /**
     * Looks up each child view once per inflated row, so binding never searches the layout again.
     */
    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtSavedCost: TextView = itemView.txtSavedCost
        val imgItem: AppCompatImageView = itemView.imgItem
        val txtDishName: TextView = itemView.txtDishName
        val imgVegNonVeg: AppCompatImageView = itemView.imgVegNonVeg
        val txtCost: TextView = itemView.txtCost
        val btn_add: TextView = itemView.btn_add
        val layoutOffer: LinearLayout = itemView.layoutOffer
        val cardTray: CardView = itemView.cardTray
        val txtOriginalPrice: TextView = itemView.txtOriginalPrice


    }
}
