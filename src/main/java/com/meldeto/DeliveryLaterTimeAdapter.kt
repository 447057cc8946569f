/*
 * Shows a list of time strings as chips, with at most one highlighted, and passes each new choice
 * to a callback. selectedPosition starts at -1, so nothing is highlighted until the first tap.
 * onBindViewHolder colours each row by comparing its position with selectedPosition. A tap moves
 * selectedPosition and redraws the old and new rows. getSelectedTimeId needs a tap first, because
 * looking up index -1 throws.
 */
package com.meldeto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galdavo.R
import java.util.ArrayList

class DeliveryLaterTimeAdapter(private val list: ArrayList<String>, private val quantityChangeListener: ((String) -> Unit)?) : RecyclerView.Adapter<DeliveryLaterTimeAdapter.TimeHolder>() {

    /**
     * -1 means no time is selected; it matches no row position.
     */
    private var selectedPosition = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeHolder {
        return TimeHolder(
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_delivery_time, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getSelectedTimeId(): String {
        return list[selectedPosition]
    }

    override fun onBindViewHolder(holder: TimeHolder, position: Int) {
        val context = holder.txtTime.context
        // A selected row gets the accent tint and white text, and any other row gets a transparent
        // tint and black text. Both branches set both values so a recycled chip never keeps its
        // old colours.
        val selectedBg = ContextCompat.getColorStateList(context, R.color.colorAccent)
        val unselectedText = ContextCompat.getColor(context, R.color.black)
        val selectedText = ContextCompat.getColor(context, R.color.white)
        val unselectedBg = ContextCompat.getColorStateList(context, R.color.transparent_background)

        if (selectedPosition == position) {
            holder.txtTime.setBackgroundTintList(selectedBg)
            holder.txtTime.setTextColor(selectedText)
        } else {
            holder.txtTime.setBackgroundTintList(unselectedBg)
            holder.txtTime.setTextColor(unselectedText)
        }

        holder.txtTime.text = list[position]


        holder.txtTime.setOnClickListener {
            // Tapping the chip that is already selected does nothing, so the callback runs only
            // when the choice changes.
            if (selectedPosition != position) {
                quantityChangeListener!!.invoke(list[position])
                // The old row is notified before selectedPosition moves, so when it rebinds it
                // compares against the new index and draws itself unhighlighted.
                notifyItemChanged(selectedPosition)
                selectedPosition = position
                notifyItemChanged(position)
            }

        }
    }

    class TimeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTime: TextView = itemView.findViewById(R.id.txtTime)
    }
}
