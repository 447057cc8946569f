/*
 * Shows a list of RestaurantMenuModel.CatData entries, each as an image loaded through GlideApp
 * plus the entry's itemName. Data enters only through addAll, which replaces the whole list and
 * redraws every row. The count label in the row layout is hidden on every bind, so it is never
 * shown here.
 */
package com.meldeto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R
import com.models.RestaurantMenuModel
import com.utils.GlideApp

class FeaturedProductsAdapter :
    RecyclerView.Adapter<FeaturedProductsAdapter.ProductHolder>() {

    /**
     * addAll copies the caller's elements into this list, so later changes to the caller's list do
     * not appear until addAll runs again.
     */
    private var itemList = ArrayList<RestaurantMenuModel.CatData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_featured_products, parent, false)
        return ProductHolder(itemView)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ProductHolder, position: Int) {
        val data = itemList[position]
        // The request is tied to the image view, so a recycled holder's earlier load gives way to
        // this one, and the restaurant drawable shows while the image loads.
        GlideApp.with(holder.imgCuisine)
            .load(data.image)
            .placeholder(R.drawable.restaurant)
            .into(holder.imgCuisine)
        holder.txtCuisineName.text = data.itemName
        // It is hidden on every bind, so the row's layout value never shows.
        holder.txtCount.visibility = View.GONE
    }

    fun addAll(items: ArrayList<RestaurantMenuModel.CatData>) {
        itemList.clear()
        itemList.addAll(items)
        // The whole list is replaced, so every row is redrawn rather than diffed.
        notifyDataSetChanged()
    }

    class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCuisine: AppCompatImageView = itemView.findViewById(R.id.imgCuisine)
        val txtCuisineName: TextView = itemView.findViewById(R.id.txtCuisineName)
        val txtCount: TextView = itemView.findViewById(R.id.txtCount)
    }

}
