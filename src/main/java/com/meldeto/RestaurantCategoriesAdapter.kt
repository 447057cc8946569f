/*
 * Builds a vertical list of category rows, each holding its own horizontal RecyclerView of
 * restaurants. On every bind, the inner list gets a new horizontal layout manager and a new
 * RestaurantHorizontalAdapter. It is also hooked to a view pool that all rows share, and the row's
 * snap helper is attached. The number of rows comes from getItemCount, which returns a fixed
 * three.
 */
package com.meldeto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.galdavo.R
import com.models.CategoryModel

class RestaurantCategoriesAdapter() : RecyclerView.Adapter<RestaurantCategoriesAdapter.CategoryHolder>() {

    /**
     * View-type codes for the kinds of category; onCreateViewHolder inflates the same layout
     * whatever viewType it is given.
     */
    companion object{
        const val VIEW_TYPE_RESTAURANT = 1
        const val VIEW_TYPE_CUISINE = 2
        const val VIEW_TYPE_SPECIAL_OFFERS = 3
        const val VIEW_TYPE_DISHES = 4

    }
    /**
     * One pool is shared by every row's inner list, so item views that leave one row can be reused
     * by another instead of being inflated again.
     */
    private val viewPool = RecyclerView.RecycledViewPool()
    private val categoryList = ArrayList<CategoryModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_restaurant_category, parent, false)
        return CategoryHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val layoutManager = LinearLayoutManager(holder.rcvItems.context, RecyclerView.HORIZONTAL, false)
        // Lets the inner list prefetch 4 items while its row scrolls into view, so the first items
        // are ready sooner.
        layoutManager.initialPrefetchItemCount = 4
        holder.rcvItems.layoutManager = layoutManager

                        holder.rcvItems.adapter = RestaurantHorizontalAdapter(null)


        holder.rcvItems.setRecycledViewPool(viewPool)
        // Makes the inner list stop with one item aligned, page by page, after a fling. The row's
        // own helper is attached once; attaching it again to the same list does nothing.
        holder.snapHelper.attachToRecyclerView(holder.rcvItems)
    }

    /**
     * Replaces the stored categories and redraws every row.
     */
    fun addAll(categories: ArrayList<CategoryModel>) {
        this.categoryList.clear()
        this.categoryList.addAll(categories)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return 3
    }

    class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtCategoryName: TextView = itemView.findViewById(R.id.txtCategoryName)
        val rcvItems: RecyclerView = itemView.findViewById(R.id.rcvItems)
        val btnViewAll: MaterialButton = itemView.findViewById(R.id.btnViewAll)
        /**
         * Each holder owns one helper, so a recycled row rebinds the same helper to the same inner
         * list.
         */
        val snapHelper = PagerSnapHelper()
    }
}
