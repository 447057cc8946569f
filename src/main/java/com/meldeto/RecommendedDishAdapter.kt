/*
 * Shows dish cards from an internal list that callers fill through addAll (replace), addmore
 * (append) or clearAll, and each of these redraws the whole list. Binding works out the
 * struck-through price, the veg or non-veg icon, the featured label and the offer strip from
 * string fields of SearchModel.Dish. A tap on a card posts a RestaurantClickEvent with the dish's
 * restaurant id and "RestMenu" to the default EventBus, and whoever subscribes there handles the
 * tap.
 */
package com.meldeto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.eldevio.strikeText
import com.galdavo.R
import com.models.RestaurantClickEvent
import com.models.SearchModel
import com.utils.GlideApp
import org.greenrobot.eventbus.EventBus

class RecommendedDishAdapter : RecyclerView.Adapter<RecommendedDishAdapter.DishHolder>() {
    /**
     * The adapter owns this list. Caller lists are copied into it element by element, so later
     * changes to those lists do not reach the adapter.
     */
    private val restList: ArrayList<SearchModel.Dish> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DishHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommended_dish, parent, false)
        return DishHolder(view)
    }

    override fun onBindViewHolder(holder: DishHolder, position: Int) {
        val item = restList[position]

        holder.txtOriginalPrice.strikeText()
        // The struck-through price is discount plus price, both parsed from strings and shown with
        // two decimals. For example, discount "20" and price "180" give "200.00". Formatting uses
        // the default locale, so the decimal mark may be a comma. A value that is not a number
        // makes toFloat throw.
        holder.txtOriginalPrice.text = String.format("%.2f", (item.discount_amount.toFloat()+item.price.toFloat()))
        holder.txtSavedCost.text = item.discount_amount

        holder.txtOriginalPrice.strikeText()
        holder.itemView.setOnClickListener {
            // The event carries only the restaurant id and the "RestMenu" tag, not the dish
            // itself.
            EventBus.getDefault().post(RestaurantClickEvent(item.restaurant_id,"RestMenu"))
        }
        holder.txtDishName.text = item.item_name
        holder.txtCost.text = item.price
        GlideApp.with(holder.imgDish)
                .load(item.image)
                .placeholder(R.drawable.restaurant)
                .into(holder.imgDish)
        // Only "0" shows the veg icon, and every other value shows the non-veg icon.
        if (item.food_dish_type == "0") {
            holder.imgVegNonVeg.setImageResource(R.drawable.icon_veg)
        } else {
            holder.imgVegNonVeg.setImageResource(R.drawable.icon_nonveg)
        }
        // Visibility is set in both branches because recycled holders would otherwise keep the
        // previous row's state.
        if (item.is_featured == "1") {
            holder.labelFeatured.visibility = View.VISIBLE
        } else {
            holder.labelFeatured.visibility = View.GONE
        }
        // The offer strip shows only when the discount is above zero, so "0" or "0.00" hides it.
        if (item.discount_amount.toFloat() > 0f) {
            holder.layoutOffer.visibility = View.VISIBLE
        } else {
            holder.layoutOffer.visibility = View.GONE
        }


    }


    override fun getItemCount() = restList.size

    /**
     * Clearing first means that calling this twice with the same data does not duplicate rows.
     */
    fun addAll(data: ArrayList<SearchModel.Dish>) {
        restList.clear()
        restList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Appends without clearing, so passing the same items twice shows them twice.
     */
    fun addmore(data: ArrayList<SearchModel.Dish>) {
        restList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearAll() {
        restList.clear()
        notifyDataSetChanged()
    }

    class DishHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutOffer = itemView.findViewById<LinearLayout>(R.id.layoutOffer)
        val txtOriginalPrice = itemView.findViewById<TextView>(R.id.txtOriginalPrice)
        val txtDishName: TextView = itemView.findViewById(R.id.txtRestName)
        val txtCost: TextView = itemView.findViewById(R.id.txtCost)
        val txtSavedCost: TextView = itemView.findViewById(R.id.txtSavedCost)
        val labelFeatured: TextView = itemView.findViewById(R.id.labelFeatured)
        val imgVegNonVeg: AppCompatImageView = itemView.findViewById(R.id.imgVegNonVeg)
        val imgDish: AppCompatImageView = itemView.findViewById(R.id.imgDish)
    }

}
