/*
 * Shows restaurants as grid cards with name, address, delivery time, cost, distance, rating,
 * favourite state and open status. Tapping a card posts a RestaurantClickEvent on the default
 * EventBus. Tapping the heart calls the constructor's listener with the restaurant id and row
 * position, and the caller may then pass that position to upateFav to remove the row. Cards whose
 * available_status is "Closed" get greyscale images and black text, while the rest get accent
 * colours. Both branches set the same filters and colours, so a recycled card never keeps the
 * previous card's look.
 */
package com.meldeto

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R
import com.models.RestaurantClickEvent
import com.models.RestaurantListModel
import com.utils.GlideApp

import org.greenrobot.eventbus.EventBus

/**
 * Optional callback for the favourite button; when it is null, tapping the heart does nothing.
 */
class RestaurantGridAdapter(private val quantityChangeListener: ((productId: String, position: Int) -> Unit)?) : RecyclerView.Adapter<RestaurantGridAdapter.RestaurantHolder>() {

    private val restList = ArrayList<RestaurantListModel.Data>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RestaurantHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_restaurant_grid, parent, false)
        return RestaurantHolder(view)
    }

    override fun getItemCount(): Int {
        return restList.size
    }

    override fun onBindViewHolder(holder: RestaurantHolder, position: Int) {
        val model = restList[position]
        val context = holder.txtCost.context

        holder.txtRestName.text = model.name
        // txtTime is hidden on every bind, whatever happens below.
        holder.txtTime.visibility = View.GONE
        holder.txtAddress.text = model.address
        holder.txtDeliveryTime.text = model.avgEstDeliveryTime
        holder.txtCost.text = model.costForTwo
        holder.txtDistance.text = model.awayFromMe
        holder.txtRating.text = model.ratings
        // For example, a ratingCount of 25 shows as " (25)".
        holder.txtRatingCounts.text = " (" + model.ratingCount + ")"

        GlideApp.with(holder.imgRestaurant).load(model.bannerImage).placeholder(R.drawable.restaurant).into(holder.imgRestaurant)

        holder.itemView.setOnClickListener {
            // Only the id and the fixed tag "RestMenu" are posted; whichever subscriber listens on
            // the default bus handles navigation.
            EventBus.getDefault().post(RestaurantClickEvent(model.id, "RestMenu"))
        }


        holder.btnFavourite.setOnClickListener {
            // The position is captured at bind time. Every list change in this adapter goes
            // through notifyDataSetChanged, which rebinds all rows, so each row holds its current
            // index.
            quantityChangeListener?.invoke(model.id, position)
        }

        // Only is_favorite equal to 1 shows the orange heart; any other value shows the grey one.
        if (model.is_favorite ==1){
            holder.btnFavourite.setImageResource(R.drawable.btn_favorite_orange)
        }else{
            holder.btnFavourite.setImageResource(R.drawable.btn_favorite_grey)
        }
        try {
            // If reading or setting the status throws, the status and time views are hidden.
            // Nothing in this adapter makes txtOpen visible again afterwards.
            holder.txtOpen.text = model.availability_status
        } catch (e: Exception) {
            holder.txtOpen.visibility = View.GONE
            holder.txtTime.visibility = View.GONE
        }

        // This compares available_status, a different field from the availability_status shown
        // above. Only the exact string "Closed" counts as closed; any other value, null included,
        // gets the open styling.
        if (model.available_status == "Closed") {
            val matrix =  ColorMatrix()
            // Saturation 0 removes all colour, and the one filter object is shared by the banner
            // and the star.
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix);
            holder.imgRestaurant.setColorFilter(filter)
            holder.imgStar.setColorFilter(filter)
            holder.txtRatingCounts.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txtRating.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txtCost.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txtTime.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txtOpen.setTextColor(ContextCompat.getColor(context, R.color.black))
        } else {
            holder.txtRatingCounts.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            holder.txtRating.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            holder.txtCost.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            // Clearing the filters removes greyscale a recycled card may still carry from a closed
            // restaurant.
            holder.imgRestaurant.colorFilter = null
            holder.imgStar.colorFilter = null
            holder.txtTime.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txtOpen.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        }
    }

    /**
     * Replaces every row with data's elements and redraws.
     */
    fun addAll(data: ArrayList<RestaurantListModel.Data>) {
        this.restList.clear()

        this.restList.addAll(data)
        notifyDataSetChanged()
    }
    /**
     * Removes the row at position and redraws the whole list. Later rows shift down by one:
     * removing index 2 from 5 rows leaves indexes 0 to 3, with the old 3 and 4 becoming 2 and 3.
     */
    fun upateFav(position: Int) {
        this.restList.removeAt(position)
        notifyDataSetChanged()
    }

    class RestaurantHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgRestaurant: AppCompatImageView = itemView.findViewById(R.id.imgRestaurant)
        val txtRestName: TextView = itemView.findViewById(R.id.txtRestName)
        val txtAddress: TextView = itemView.findViewById(R.id.txtAddress)
        val txtDeliveryTime: TextView = itemView.findViewById(R.id.txtDeliveryTime)
        val txtDistance: TextView = itemView.findViewById(R.id.txtDistance)
        val txtRating: TextView = itemView.findViewById(R.id.txtRating)
        val txtRatingCounts: TextView = itemView.findViewById(R.id.txtRatingCounts)
        val txtOpen: TextView = itemView.findViewById(R.id.txtOpen)
        val txtTime: TextView = itemView.findViewById(R.id.txtTime)
        val txtCost: TextView = itemView.findViewById(R.id.txtCost)
        val btnFavourite: AppCompatImageView = itemView.findViewById(R.id.btnFavourite)

        val imgStar: AppCompatImageView = itemView.findViewById(R.id.imgStar)
    }
}
