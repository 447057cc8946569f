/*
 * Shows liked dishes with an image and a name, and can make each row post a RestaurantClickEvent
 * on the default EventBus. The event carries the restaurant id, "RestMenu", a newly constructed
 * Offer and the item id. addAll replaces the list and sets the flag that decides whether taps post
 * anything; that flag defaults to true when addAll is called without it.
 */
package com.meldeto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.galdavo.R
import com.models.HomeModel
import com.models.RestaurantClickEvent
import com.utils.GlideApp
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus

class DishesLikedAdapter : RecyclerView.Adapter<DishesLikedAdapter.DishHolder>() {

    private val restList = ArrayList<HomeModel.CatData>()
    /**
     * When this is false, taps on rows post nothing; it starts false, and only addAll changes it.
     */
    var boolean=false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DishHolder {
        return DishHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_featured_dish_liked, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return restList.size
    }

    override fun onBindViewHolder(holder: DishHolder, position: Int) {
        // Glide shows the placeholder drawable until the dish image has loaded into the row.
        GlideApp.with(holder.imgDish).load(restList[position].image)
            .placeholder(R.drawable.all_cuisines_small)
            .into(holder.imgDish)
        holder.txtDishName.text = restList[position].item_name

        // The flag is checked at tap time, not at bind time, so a later addAll with false also
        // silences rows that are already on screen.
        holder.itemView.setOnClickListener {
            if (boolean){
                EventBus.getDefault()
                    .post(
                        RestaurantClickEvent(
                            restList[position].restaurant_id,
                            "RestMenu", HomeModel.Offer(),
                            restList[position].item_id,
                        )
                    )
            }
        }
    }

    fun addAll(data: ArrayList<HomeModel.CatData>,boolean:Boolean=true) {
        this.boolean=boolean
        restList.clear()
        restList.addAll(data)
        notifyDataSetChanged()
    }

    class DishHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgDish = itemView.findViewById<AppCompatImageView>(R.id.imgDish)
        var txtDishName = itemView.findViewById<TextView>(R.id.txtDishName)
    }

}
