/*
 * Lists sort options as radio rows whose checked state comes from the stored "sort_id" preference,
 * read again on every bind. Clicking an unchecked row moves selected to it, redraws the new and
 * previous rows and passes the new position to the optional callback.
 */
package com.meldeto

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eldevio.getPreferenceString
import com.galdavo.R
import com.models.SortByModel

class SortByAdapter(
        var context: Context,
        private val quantityChangeListener: ((position: Int) -> Unit)? = null) : RecyclerView.Adapter<SortByAdapter.FilterHolder>() {

    private val restList = ArrayList<SortByModel>()

    /**
     * Index of the row treated as checked. Binding a row whose id matches the preference resets it
     * to that row.
     */
    var selected = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sort_by, parent, false)
        return FilterHolder(view)
    }

    override fun getItemCount(): Int {
        return restList.size
    }

    override fun onBindViewHolder(holder: FilterHolder, position: Int) {

        val model=  restList[position]

        if(getPreferenceString(this.context,"sort_id")==model.id) {
            selected = position
            holder.imageView.setImageResource(R.drawable.ic_radio_selected)
        }else holder.imageView.setImageResource(R.drawable.ic_radio_unselected)

        holder.textView.text = model.name
        holder.itemView.setOnClickListener {
            // Clicking the row already held in selected does nothing.
            if(selected!=position)
            {
                val prev=  selected
                selected = position

                // Both rows are redrawn because their radio images are set only in
                // onBindViewHolder. For example, moving from 0 to 2 rebinds rows 2 and 0.
                notifyItemChanged(position)
                notifyItemChanged(prev)

                quantityChangeListener?.let { it(selected) } }

        }
    }

    fun addAll(data: ArrayList<SortByModel>) {
        restList.clear()
        restList.addAll(data)
        notifyDataSetChanged()
    }

    class FilterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.textView)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
    }
}
