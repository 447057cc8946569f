/*
 * Shows a plain list of strings, one per row, in the txtFoodType view. The rows have no click
 * handling. addAll replaces the whole list and redraws every row.
 */
package com.meldeto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R

class FoodTypeAdapter :
    RecyclerView.Adapter<FoodTypeAdapter.FoodTypeHolder>() {
    /**
     * addAll copies the caller's strings into this list, so later changes to the caller's list
     * have no effect until addAll runs again.
     */
    private val foodTypes = ArrayList<String>()

    class FoodTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtFoodType: TextView = itemView.findViewById(R.id.txtFoodType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodTypeHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_food_type, parent, false)
        return FoodTypeHolder(itemView)
    }

    override fun getItemCount(): Int {
        return foodTypes.size
    }

    override fun onBindViewHolder(holder: FoodTypeHolder, position: Int) {
        val model = foodTypes[position]
        holder.txtFoodType.text = model
        // Set the data to holder items
    }

    fun addAll(
        foodTypeList: ArrayList<String>
    ) {
        foodTypes.clear()
        foodTypes.addAll(foodTypeList)
        // Clearing before adding means each call fully replaces the previous contents instead of
        // appending to them.
        notifyDataSetChanged()
    }

}
