/*
 * Shows a list of restaurants as cards beside a map, filled from a list that addAll replaces
 * wholesale and clearAll empties. Each bind writes the name, address, distance and rating text,
 * loads the banner with Glide, grays out closed restaurants and picks the favourite icon from
 * is_favorite. Tapping the favourite button hands the restaurant id and row position to the
 * optional callback, which can then call upateFav to flip the flag and redraw. Tapping the card
 * posts a MapClassPosition on the default EventBus so map code can focus on that restaurant.
 */
package com.meldeto

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.galdavo.R
import com.models.MapClassPosition
import com.models.SearchModel
import com.utils.GlideApp
import com.utils.RoundedImageView

import org.greenrobot.eventbus.EventBus

/**
 * context is used to resolve colour resources. If the callback is null, the favourite button does
 * nothing.
 */
class RestaurantMapAdapter(
        var context: Context,
        private val quantityChangeListener: ((id: String, position: Int) -> Unit)? = null) : RecyclerView.Adapter<RestaurantMapAdapter.RestaurantHolder>() {

    private val restList = ArrayList<SearchModel.Restaurant>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RestaurantHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_restaurant_map, parent, false)
        return RestaurantHolder(view)
    }

    override fun getItemCount(): Int {
        return restList.size
    }

    override fun onBindViewHolder(holder: RestaurantHolder, position: Int) {

        val model = restList[position]
        // This is overwritten on every bind, so it holds whichever holder was bound most recently,
        // not any particular row.
        mainholder = holder


        holder.txtRestName.text = model.name
        holder.txtAddress.text = model.address
        holder.txtDistance.text = model.away_from_me
        holder.txtRating.text = model.ratings
        // The count is wrapped in brackets with a leading space so it reads right after the
        // rating, e.g. 4.5 (120).
        holder.txtRatingCounts.text = " (${model.rating_count})"

        GlideApp.with(holder.imgRestaurant).load(model.banner_image).into(holder.imgRestaurant)


        // Status is matched exactly against "Closed". Any other value takes the open branch.
        if (model.available_status == "Closed") {
            // Closed restaurants are shown in grayscale
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)

            val filter = ColorMatrixColorFilter(matrix)
            holder.imgRestaurant.colorFilter = filter
            holder.imgStar.colorFilter = filter

            holder.txtRatingCounts.setTextColor(ContextCompat.getColor(context, R.color.black))
            holder.txtRating.setTextColor(ContextCompat.getColor(context, R.color.black))

        } else {
            holder.txtRatingCounts.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            holder.txtRating.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            // Holders are recycled, so the filter set for a closed row must be cleared here.
            // Otherwise an open restaurant reusing that holder would stay gray.
            holder.imgRestaurant.colorFilter = null
            holder.imgStar.colorFilter = null
        }

        // The position captured at bind time is passed unchanged to the callback.
        holder.btnFavourite.setOnClickListener { quantityChangeListener?.let { it(model.id, position) } }
        if (model.is_favorite == 1) {
            holder.btnFavourite.setImageResource(R.drawable.btn_favorite_orange)
        } else
            holder.btnFavourite.setImageResource(R.drawable.btn_favorite_grey)


        holder.card_main.setOnClickListener {

            // Tell the map which restaurant to focus on
            if (!model.latitude.isNullOrEmpty()) {
                val post = MapClassPosition(position, LatLng(model.latitude.toDouble(), model.longitude.toDouble()))
                EventBus.getDefault().post(post)
            }
        }
    }

    lateinit var mainholder: RestaurantHolder
    fun highlight(context: Context, position: Int) {
    }

    fun addAll(data: ArrayList<SearchModel.Restaurant>) {
        restList.clear()
        restList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Toggles is_favorite between 1 and 0, and any value other than 1 becomes 1. The whole list is
     * redrawn, not just that row.
     */
    fun upateFav(position: Int) {
        if (restList[position].is_favorite == 1)
            restList[position].is_favorite = 0
        else restList[position].is_favorite = 1
        notifyDataSetChanged()
    }

    fun clearAll() {
        restList.clear()
        notifyDataSetChanged()
    }


    class RestaurantHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgRestaurant: AppCompatImageView = itemView.findViewById<RoundedImageView>(R.id.imgRestaurant)
        val txtRestName: TextView = itemView.findViewById(R.id.txtRestName)
        val txtAddress: TextView = itemView.findViewById(R.id.txtAddress)
        val txtDistance: TextView = itemView.findViewById(R.id.txtDistance)
        val txtRating: TextView = itemView.findViewById(R.id.txtRating)
        val txtRatingCounts: TextView = itemView.findViewById(R.id.txtRatingCounts)
        val btnFavourite: AppCompatImageView = itemView.findViewById(R.id.btnFavourite)
        val imgStar: AppCompatImageView = itemView.findViewById(R.id.imgStar)
        val card_main: ConstraintLayout = itemView.findViewById(R.id.card_main)
    }
}
