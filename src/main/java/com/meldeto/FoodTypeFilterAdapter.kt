/*
 * Shows food types as tappable rows, each marked selected or unselected by whether
 * FoodTypPreference holds it, and flips that stored selection on tap. addAll replaces the list and
 * redraws. Binding reads the preference, and the click handler writes it and then rebinds every
 * row.
 */
package com.meldeto

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R
import com.models.FoodTypeModel
import com.utils.FoodTypPreference

class FoodTypeFilterAdapter(var context: Context) : RecyclerView.Adapter<FoodTypeFilterAdapter.FoodTypeHolder>() {


    private val foodTypes = ArrayList<FoodTypeModel.Data>()
    var preference: FoodTypPreference = FoodTypPreference()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodTypeHolder {
        return FoodTypeHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_selection_filter, parent, false))
    }

    override fun getItemCount(): Int {
        return foodTypes.size
    }

    override fun onBindViewHolder(holder: FoodTypeHolder, position: Int) {

        val data = foodTypes[position]

        holder.textView.text = data.name

        // Selection is read from the preference on each bind rather than kept in the adapter, so a
        // recycled holder always shows the current stored state.
        if (preference.hasData(context, data)) {
            holder.imageView.setImageResource(R.drawable.ic_selected)
        } else {
            holder.imageView.setImageResource(R.drawable.ic_unselected)
        }

        holder.itemView.setOnClickListener {

            // A tap flips membership: a stored item is removed and an absent one is added.
            if (preference.hasData(context, data)) {
                preference.removeData(context, data)
            } else {
                preference.addFavorite(context, data)
            }

            // Redraws every row rather than just this position, so the icon is rebound from the
            // updated preference.
            notifyDataSetChanged()

        }

    }

    /**
     * Replaces rather than appends, so passing an empty list empties the view.
     */
    fun addAll(foodTypeList: ArrayList<FoodTypeModel.Data>) {
        foodTypes.clear()
        foodTypes.addAll(foodTypeList)
        notifyDataSetChanged()
    }

    class FoodTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val textView: TextView = itemView.findViewById(R.id.textView)
        val relative_main: RelativeLayout = itemView.findViewById(R.id.relative_main)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)

    }

}
