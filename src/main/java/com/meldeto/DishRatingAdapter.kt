/*
 * Lists cart items, each with a star rating widget, and writes the chosen rating back onto the
 * item, so a caller can collect the ratings through getListRating. addAll copies items into the
 * adapter's own list. A rating change updates the row's text, stores the value as a string in
 * dish_rating, and rebinds every row.
 */
package com.meldeto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.ornolfr.ratingview.RatingView
import com.galdavo.R
import com.models.CartModel
import java.util.ArrayList

class DishRatingAdapter : RecyclerView.Adapter<DishRatingAdapter.CuisineHolder>() {

    val itemList = arrayListOf<CartModel.CartItem>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CuisineHolder {
        return CuisineHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_dish_rating, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: CuisineHolder, position: Int) {
        // A new listener is set on every bind, so a recycled holder writes into the item at its
        // current position rather than an earlier one.
        holder.ratingDish.setOnRatingChangedListener(object : RatingView.OnRatingChangedListener {
            override fun onRatingChange(oldRating: Float, newRating: Float) {
                holder.txt_dish_rating.setText(newRating.toString())
                // The rating is stored in the Float's string form; for example, 4f becomes "4.0".
                itemList[position].dish_rating = newRating.toString()
                notifyDataSetChanged()
            }
        })
        holder.txt_dish_rating.setText(itemList[position].dish_rating)
        holder.txt_dish.setText(itemList[position].itemName)
    }

    class CuisineHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txt_dish: TextView = itemView.findViewById(R.id.txt_dish);
        var ratingDish: RatingView = itemView.findViewById(R.id.ratingDish);
        var txt_dish_rating: TextView = itemView.findViewById(R.id.txt_dish_rating);
    }

    fun addAll(items: ArrayList<CartModel.CartItem>) {
        itemList.clear()
        itemList.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * This returns the adapter's own list, not a copy, so a later addAll changes what the caller
     * is holding.
     */
    fun getListRating(): ArrayList<CartModel.CartItem> {
        return itemList
    }

}
