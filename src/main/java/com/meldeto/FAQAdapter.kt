/*
 * Renders a fixed number of FAQ rows, each with a header that expands or collapses its body when
 * tapped. The adapter holds no list of entries, so getItemCount alone sets how many rows appear.
 * Each bind resets the row to collapsed and installs a click listener that toggles the body's
 * visibility and swaps the open and close icons together.
 */
package com.meldeto

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R

/**
 * The Context is used only to get a LayoutInflater for the row layout.
 */
class FAQAdapter(val context: Context) : RecyclerView.Adapter<FAQAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_faq, parent, false)
        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // Expansion state lives only in this closure, not in the adapter, so every bind starts the
        // toggle, and the row a recycled holder shows, from collapsed.
        var isExpanded = false
        // A reused holder keeps whatever visibility and icon its previous row's clicks left, so
        // both are reset before the listener is installed.
        holder.txtContent.visibility = View.GONE
        holder.imgFaq.setImageResource(R.drawable.faq_open_ic)

        // Each bind replaces the previous listener, so a holder only ever toggles against the flag
        // from its latest bind.
        holder.rlFAQ.setOnClickListener {
            if (isExpanded) {
                isExpanded = false
                holder.txtContent.visibility = View.GONE
                holder.imgFaq.setImageResource(R.drawable.faq_open_ic)
            } else {
                isExpanded = true
                holder.txtContent.visibility = View.VISIBLE
                holder.imgFaq.setImageResource(R.drawable.faq_close_ic)
            }
        }
    }

    override fun getItemCount(): Int {
        // The count is a constant and does not depend on any data.
        return 10
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txtTitle)
        val txtContent: TextView = view.findViewById(R.id.txtContent)
        val imgFaq: AppCompatImageView = view.findViewById(R.id.imgFaq)
        val rlFAQ: RelativeLayout = view.findViewById(R.id.rlFAQ)
    }
}
