/*
 * Lists opening-hours lines as plain strings, replaced wholesale by addAll. Any line containing
 * "Closed" is redrawn as a day abbreviation followed by a red status, and other lines are shown
 * unchanged.
 */
package com.meldeto

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R

class TimingsAdapter : RecyclerView.Adapter<TimingsAdapter.TimingHolder>() {

    private val foodTypes = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimingHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_timings, parent, false)
        return TimingHolder(view)
    }

    override fun getItemCount(): Int {
        return foodTypes.size
    }

    override fun onBindViewHolder(holder: TimingHolder, position: Int) {
        val model = foodTypes[position]

        // The closed form needs at least six characters with the status ending the string. "Monday
        // Closed" keeps its last six characters "Closed" and its first three "Mon", giving "Mon -
        // " followed by "Closed" in red.
        if (model.contains("Closed")) {
            // Show the day abbreviation followed by the closed status in red
            val closedText = model.substring(model.length - 6)

            val wk = model.substring(0, 3)
            holder.txtWorkDayTimings.text = Html.fromHtml(wk + " - " + "<font color='#EE0000'>" + closedText + "</font>")
        } else holder.txtWorkDayTimings.text = model
    }

    fun addAll(foodTypeList: ArrayList<String>) {
        foodTypes.clear()
        foodTypes.addAll(foodTypeList)
        notifyDataSetChanged()
    }

    class TimingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtWorkDayTimings: TextView = itemView.findViewById(R.id.txtWorkDayTimings)
    }
}
