/*
 * Shows offer items in a RecyclerView, one row per OfferDetailModel.Item, with each row inflated
 * from item_offer_menu. The list is filled in one of two ways. addAll clears and refills the list
 * and records a restaurant id. swapItems makes the caller's list the backing list itself.
 * onBindViewHolder sets each row's name, price, image, food type icon and rating from its item,
 * and getData hands back the backing list.
 */
package com.meldeto

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R
import com.models.OfferDetailModel
import com.utils.GlideApp

class ItemOfferListAdapter(var context: Context) : RecyclerView.Adapter<ItemOfferListAdapter.ItemHolder>() {

    /**
     * Backing list for every row. addAll refills this same object, while swapItems replaces the
     * reference, so a list passed to swapItems stays shared with its caller afterwards.
     */
    private var itemList = ArrayList<OfferDetailModel.Item>()
    var restaurantId = ""


    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val layoutOffer: LinearLayout = itemView.findViewById(R.id.layoutOffer)
        val layoutRatings: LinearLayout = itemView.findViewById(R.id.layoutRating)
        val txtOriginalPrice: TextView = itemView.findViewById(R.id.txtOriginalPrice)
        val txtCount: TextView = itemView.findViewById(R.id.txtCount)
        val txtDishName: TextView = itemView.findViewById(R.id.txtDishName)
        val txtCost: TextView = itemView.findViewById(R.id.txtCost)
        val txtSavedCost: TextView = itemView.findViewById(R.id.txtSavedCost)
        val btnMinus: AppCompatImageView = itemView.findViewById(R.id.btnMinus)
        val imgItem: AppCompatImageView = itemView.findViewById(R.id.imgItem)
        val imgVegNonVeg: AppCompatImageView = itemView.findViewById(R.id.imgVegNonVeg)
        val btnPlus: AppCompatImageView = itemView.findViewById(R.id.btnPlus)
        val txt_dish_rating: TextView = itemView.findViewById(R.id.txt_dish_rating)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_offer_menu, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {

        return itemList.size

    }

    /**
     * The list is cleared and refilled before redrawing, so a second call shows only the new items
     * and never both sets.
     */
    fun addAll(items: ArrayList<OfferDetailModel.Item>, restaurantId : String) {
        itemList.clear()
        itemList.addAll(items)
        notifyDataSetChanged()
        this.restaurantId = restaurantId
    }

    /**
     * Returns the backing list itself, not a copy, so edits to it change what later binds show.
     */
    fun getData() : ArrayList<OfferDetailModel.Item> {
        return itemList
    }

    fun swapItems(itemList: ArrayList<OfferDetailModel.Item>){
        this.itemList = itemList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        // Each bind sets text, image and icon for the item at this position, so a recycled holder
        // does not keep these from its last item. A food_dish_type of "0" picks the veg icon, and
        // any other value, null included, picks the non-veg one.
        val data = itemList[position]

        holder.txtDishName.text = data.item_name
        holder.txtCost.text = data.price

        //Set Image
        GlideApp.with(holder.imgItem)
            .load(data.image)
            .placeholder(R.drawable.restaurant)
            .into(holder.imgItem)

        //Set Veg/Non-Veg

        when (data.food_dish_type) {

            "0" -> holder.imgVegNonVeg.setImageResource(R.drawable.icon_veg)
            else -> holder.imgVegNonVeg.setImageResource(R.drawable.icon_nonveg)

        }

        holder.txt_dish_rating.text = data.rating

    }


}
