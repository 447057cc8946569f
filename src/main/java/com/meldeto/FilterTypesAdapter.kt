/*
 * Shows a list of strings where exactly one index is highlighted, starting with the first row.
 * Tapping a different row moves the highlight and rebinds only the old and new rows. It then
 * passes the new index to the optional listener. addAll replaces the strings and redraws all rows
 * but leaves the selected index unchanged.
 */
package com.meldeto

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R

class FilterTypesAdapter(
    private val quantityChangeListener: ((Int) -> Unit)?
) :
    RecyclerView.Adapter<FilterTypesAdapter.FilterHolder>() {

    /**
     * This is the highlighted row's index. addAll does not reset it, so after a shorter list is
     * loaded it may match no row, and then no row is highlighted.
     */
    private var selected = 0
    private val restList: ArrayList<String> = ArrayList()

    class FilterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtType: TextView = itemView.findViewById(R.id.txtType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_filter, parent, false)
        return FilterHolder(itemView)
    }

    override fun getItemCount(): Int {
        return restList.size
    }

    override fun onBindViewHolder(holder: FilterHolder, position: Int) {
        val context = holder.txtType.context
        // The selected row uses R.color.black text on white. Every other row uses darkGray text on
        // a transparent background.
        val transparentBlack = ContextCompat.getColor(context, R.color.black)
        val transparent = ContextCompat.getColor(context, R.color.darkGray)
        val model = restList[position]
        if (selected == position) {
            holder.txtType.setTextColor(transparentBlack)
            holder.itemView.setBackgroundColor(Color.WHITE)
        } else {
            holder.txtType.setTextColor(transparent)
            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
        }
        holder.txtType.text = model
        holder.itemView.setOnClickListener {

            // Tapping the row that is already highlighted does nothing and does not call the
            // listener.
            if (selected != position) {
                val lastSelected = selected
                selected = position
                // Only two rows rebind. For example, with row 0 selected, tapping row 2 refreshes
                // rows 2 and 0, and the listener receives 2.
                notifyItemChanged(position)
                notifyItemChanged(lastSelected)
                quantityChangeListener?.invoke(selected)
            }
        }
    }

    fun addAll(data: ArrayList<String>) {
        restList.clear()
        restList.addAll(data)
        notifyDataSetChanged()
    }
}
