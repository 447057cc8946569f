/*
 * Shows featured restaurants from the home data as cards in a horizontal RecyclerView, using a
 * list that the adapter keeps for itself. addAll replaces the list and upateFav toggles one row's
 * favourite flag, and both rebind every row. Tapping a card posts a RestaurantClickEvent on the
 * default EventBus. Tapping the favourite icon passes the id and position to the optional
 * callback, which decides whether to call upateFav. Rows whose available_status is "Closed" in any
 * letter case get a greyscale banner and star with black text, and other rows use accent colours.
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
import com.models.HomeModel
import com.models.RestaurantClickEvent
import com.utils.GlideApp
import org.greenrobot.eventbus.EventBus

class RestaurantHorizontalAdapter : RecyclerView.Adapter<RestaurantHorizontalAdapter.RestaurantHolder> {
    private val restList: ArrayList<HomeModel.FeautureRestaurant> = ArrayList()
    /**
     * The secondary constructor sets this once, and when it is null, taps on the favourite icon
     * are ignored.
     */
    private val quantityChangeListener: ((String, Int) -> Unit)?
    constructor(quantityChangeListener: ((String, Int) -> Unit)?):super(){
        this.quantityChangeListener=quantityChangeListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RestaurantHolder =
            RestaurantHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_restaurant_horizontal, parent, false))

    override fun getItemCount() = restList.size

    /**
     * Every view property is set on each call, because the holder may still carry values from the
     * restaurant it last showed.
     */
    override fun onBindViewHolder(holder: RestaurantHolder, position: Int) {
        val restaurant = restList[position]
        val context = holder.txtCost.context

        holder.txtRestName.text = restaurant.name
        holder.txtAddress.text = restaurant.address
        holder.txtDeliveryTime.text = restaurant.avg_est_delivery_time
        holder.txtCost.text = restaurant.cost_for_two
        holder.txtDistance.text = restaurant.away_from_me
        // The time view is hidden on every bind, before any other check runs.
        holder.txtTime.visibility = View.GONE
        holder.txtRating.text = restaurant.ratings
        // A rating_count of 7 appears as " (7)".
        holder.txtRatingCounts.text = " (${restaurant.rating_count})"




        // Nothing catches an exception thrown while building this Glide request, so it propagates
        // out of onBindViewHolder.
        GlideApp.with(holder.imgRestaurant)
                .load(restaurant.banner_image)
                .placeholder(R.drawable.restaurant)
                .into(holder.imgRestaurant)

        holder.itemView.setOnClickListener {
            // The event carries the restaurant id and the fixed "RestMenu" tag, and any EventBus
            // subscriber to that event type receives it.
            EventBus.getDefault().post(RestaurantClickEvent(restaurant.id, "RestMenu"))

        }
        holder.btnFavourite.setOnClickListener {
            // The position is taken at bind time and can serve as the index for upateFav.
            quantityChangeListener?.invoke(restaurant.id,position)
        }
        // If reading availability_status throws, the status and time views are hidden.
        try {
            holder.txtOpen.text = restaurant.availability_status
        }catch (e:Exception){
            holder.txtOpen.visibility = View.GONE
            holder.txtTime.visibility = View.GONE
        }

        // Only the value 1 shows the orange icon, and every other value shows the grey one.
        if (restaurant.is_favorite==1) {
            holder.btnFavourite.setImageResource(R.drawable.btn_favorite_orange)
        }else {
            holder.btnFavourite.setImageResource(R.drawable.btn_favorite_grey)
        }

        // Passing true makes the check ignore case, so "closed" and "CLOSED" are also drawn
        // greyscale.
        if (restaurant.available_status.equals("Closed",true)) {

            val matrix = ColorMatrix()
            // Saturation 0 removes all colour from the views this filter is applied to.
            matrix.setSaturation(0f)

            val filter = ColorMatrixColorFilter(matrix)

            holder.imgRestaurant.colorFilter = filter
            holder.imgStar.colorFilter = filter

            holder.txtRatingCounts.setTextColor(
                    ContextCompat.getColor(context, R.color.black)
            )
            holder.txtRating.setTextColor(
                    ContextCompat.getColor(context, R.color.black)
            )
            holder.txtCost.setTextColor(
                    ContextCompat.getColor(context, R.color.black)
            )
            holder.txtTime.setTextColor(
                    ContextCompat.getColor(context, R.color.black)
            )
            holder.txtOpen.setTextColor(
                    ContextCompat.getColor(context, R.color.black)
            )
        }
        else {
            holder.txtRatingCounts.setTextColor(
                    ContextCompat.getColor(context, R.color.colorAccent)
            )
            holder.txtRating.setTextColor(
                    ContextCompat.getColor(context, R.color.colorAccent)
            )
            holder.txtCost.setTextColor(
                    ContextCompat.getColor(context, R.color.colorAccent)
            )
            // The time text stays black whether or not the restaurant is closed.
            holder.txtTime.setTextColor(
                    ContextCompat.getColor(context, R.color.black)
            )
            holder.txtOpen.setTextColor(
                    ContextCompat.getColor(context, R.color.colorAccent)
            )
            // Removing the filters undoes any greyscale that a closed restaurant left on this
            // recycled holder.
            holder.imgRestaurant.colorFilter = null
            holder.imgStar.colorFilter = null
        }
    }
    /**
     * Replaces the whole list and redraws every card, since this adapter has no append method.
     */
    fun addAll(data: ArrayList<HomeModel.FeautureRestaurant>) {
        restList.clear()
        restList.addAll(data)
        notifyDataSetChanged()
    }
    /**
     * Changes 1 to 0 and anything else to 1, and an index outside the list throws
     * IndexOutOfBoundsException.
     */
    fun upateFav(position: Int) {
        if(restList[position].is_favorite==1) {
            restList[position].is_favorite = 0
        }
        else{
            restList[position].is_favorite = 1
        }
        notifyDataSetChanged()
    }


    /**
     * The child views are looked up once per holder and reused on every bind.
     */
    class RestaurantHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgRestaurant: AppCompatImageView = itemView.findViewById(R.id.imgRestaurant)
        val txtRestName: TextView = itemView.findViewById(R.id.txtRestName)
        val txtAddress: TextView = itemView.findViewById(R.id.txtAddress)
        val txtDeliveryTime: TextView = itemView.findViewById(R.id.txtDeliveryTime)
        val txtDistance: TextView = itemView.findViewById(R.id.txtDistance)
        val txtRating: TextView = itemView.findViewById(R.id.txtRating)
        val txtOpen: TextView = itemView.findViewById(R.id.txtOpen)
        val txtTime: TextView = itemView.findViewById(R.id.txtTime)
        val txtRatingCounts: TextView = itemView.findViewById(R.id.txtRatingCounts)
        val txtCost: TextView = itemView.findViewById(R.id.txtCost)
        val btnFavourite: AppCompatImageView = itemView.findViewById(R.id.btnFavourite)
        val imgStar: AppCompatImageView = itemView.findViewById(R.id.imgStar)

    }
}
