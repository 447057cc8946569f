/*
 * Shows cuisines as image-and-name rows fed by addAll or emptied by clearAll. Tapping a row clears
 * the current filters, stores the tapped cuisine through FoodTypPreference.addFavorite, and then
 * posts an EventFilter on the default EventBus. Any subscriber to that event can then react to the
 * newly stored cuisine choice.
 */
package com.meldeto

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R
import com.models.EventFilter
import com.models.FoodTypeModel
import com.models.HomeModel
import com.utils.FoodTypPreference
import com.utils.GlideApp
import com.utils.Utils

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class CuisineAdapter (var context: Context) :
    RecyclerView.Adapter<CuisineAdapter.CuisineHolder>() {


    private var restList = ArrayList<HomeModel.Cuisine>()


    class CuisineHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var imgCuisine = itemView.findViewById<AppCompatImageView>(R.id.imgCuisine)
        var txtCuisineName = itemView.findViewById<TextView>(R.id.txtCuisineName)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CuisineHolder {
        return CuisineHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_cuisine, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return restList.size
    }

    override fun onBindViewHolder(holder: CuisineHolder, position: Int) {


        // Glide loads the image into the recycled view, cancelling any earlier request on it, and
        // shows the placeholder until loading ends.
        GlideApp.with(holder.imgCuisine)
            .load(restList[position].image)
            .placeholder(R.drawable.all_cuisines_small)
            .into(holder.imgCuisine)

        holder.txtCuisineName.text = restList[position].name

        // The listener captures the bind-time position and indexes restList only when the tap
        // happens.
        holder.itemView.setOnClickListener {
            // The order matters: filters are cleared first, the cuisine is stored next, and the
            // event is posted last, so subscribers run after the new cuisine has been written.
            Utils().clearFilter(context)
            val iTypeFood = FoodTypPreference()
            // The cuisine's id, name and image are copied into a FoodTypeModel.Data, the type
            // addFavorite takes.
            val foodTypeModel = FoodTypeModel.Data()
            foodTypeModel.id = restList[position].id
            foodTypeModel.name = restList[position].name
            foodTypeModel.image = restList[position].image
            iTypeFood.addFavorite(context, foodTypeModel)

            // The event is built with no arguments, so it signals a change rather than carrying
            // the chosen cuisine.
            EventBus.getDefault().post(EventFilter())
        }


    }

    fun addAll(data: java.util.ArrayList<HomeModel.Cuisine>) {
        restList.clear()
        restList.addAll(data)
        this.notifyDataSetChanged()
    }

    /**
     * Empties the list and redraws, leaving no rows.
     */
    fun clearAll() {
        restList.clear()
        this.notifyDataSetChanged()
    }
}
