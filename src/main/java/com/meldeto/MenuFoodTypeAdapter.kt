/*
 * Shows a plain list of food type names, one TextView per string, inflated from
 * item_food_type_small.
 */
package com.meldeto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R

class MenuFoodTypeAdapter : RecyclerView.Adapter<MenuFoodTypeAdapter.FoodTypeHolder>() {

    private val foodTypes = ArrayList<String>()

    class FoodTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txtFoodType: TextView = itemView.findViewById(R.id.txtFoodType)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodTypeHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_food_type_small, parent, false)
        return FoodTypeHolder(view)

    }

    override fun getItemCount(): Int {

        return foodTypes.size

    }

    override fun onBindViewHolder(holder: FoodTypeHolder, position: Int) {

        val data = foodTypes[position]
        holder.txtFoodType.text = data
    }

    /**
     * Copies the given strings into the adapter's own list after clearing it, so later changes to
     * foodTypeList show only after another addAll. An empty list clears all rows.
     */
    fun addAll(foodTypeList : ArrayList<String>){
        foodTypes.clear()
        foodTypes.addAll(foodTypeList)
        notifyDataSetChanged()

    }

}
