/*
 * Shows food types as a checklist whose checked state lives in a DiatryTypPreference store, not in
 * the adapter. addAll replaces the list. On each bind the adapter asks the store whether the item
 * is saved and picks the selected or unselected icon. A tap adds or removes that item in the store
 * and then redraws every row. Because every bind reads from the store, choices saved earlier show
 * as soon as the list loads.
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
import com.utils.DiatryTypPreference
import java.util.ArrayList

class DiatryTypeFilterAdapter(
    var context: Context
) : RecyclerView.Adapter<DiatryTypeFilterAdapter.FoodTypeHolder>() {
    /**
     * Every hasData, addFavorite and removeData call in this adapter goes through this store, and
     * it is public, so a caller can swap it out.
     */
    var preference: DiatryTypPreference = DiatryTypPreference()
    private val foodTypes = ArrayList<FoodTypeModel.Data>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodTypeHolder {
        return FoodTypeHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_selection_filter, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return foodTypes.size
    }

    override fun onBindViewHolder(holder: FoodTypeHolder, position: Int) {
        var model = foodTypes[position]

        holder.textView.text = model.name
        // Both branches set an icon, so a recycled row never shows the previous item's state.
        if (preference.hasData(context, model)) {
            holder.imageView.setImageResource(R.drawable.ic_selected)
        } else {
            holder.imageView.setImageResource(R.drawable.ic_unselected)
        }

        // A tap flips the item's membership in the store: a saved item is removed and an unsaved
        // one is added. Redrawing all rows then shows the new icon.
        holder.itemView.setOnClickListener {
            if (preference.hasData(context, model)) {
                preference.removeData(context, model)
            } else {
                preference.addFavorite(context, model)
            }
            notifyDataSetChanged()

        }
    }

    fun addAll(foodTypeList: ArrayList<FoodTypeModel.Data>) {
        foodTypes.clear()
        foodTypes.addAll(foodTypeList)
        notifyDataSetChanged()
    }

    class FoodTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView = itemView.findViewById<TextView>(R.id.textView)
        val relative_main = itemView.findViewById<RelativeLayout>(R.id.relative_main)
        val imageView = itemView.findViewById<ImageView>(R.id.imageView)
    }


}
