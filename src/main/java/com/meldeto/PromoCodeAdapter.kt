/*
 * Shows offer entries as rows, each with its coupon code, its description and a button whose label
 * and action depend on the entry's applied flag. Taps are passed to applyCodeListener, either with
 * the row's code or with "0".
 */
package com.meldeto

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.galdavo.R
import com.models.RestaurantOffer

/**
 * The adapter keeps the caller's list by reference and does not copy it, so changes to that list
 * appear only after the adapter is notified.
 */
class PromoCodeAdapter(
        val list: ArrayList<RestaurantOffer.Data>,
        private val applyCodeListener: (promocode: String) -> Unit
) : RecyclerView.Adapter<PromoCodeAdapter.CodeHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CodeHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_promo, parent, false)
        return CodeHolder(view)
    }

    override fun getItemCount(): Int = list.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CodeHolder, position: Int) {
        // The label is set in both branches because holders are recycled and would otherwise keep
        // the text of the row they showed before.
        if (list[position].applied) {
            holder.btnApply.text = "Remove"
        } else {
            holder.btnApply.text = "Apply"
        }
        holder.txtPromoCode.text = list[position].coupon_code
        holder.txtDescription.text = list[position].description


        // "0" tells the listener to remove the applied code
        holder.btnApply.setOnClickListener {
            // The applied flag is read again from list when the button is tapped, so the action
            // follows the data at that moment rather than the label on screen.
            if (list[position].applied) {
                applyCodeListener("0")
            } else {
                // The code is read back from the row's TextView, which this bind filled from
                // coupon_code.
                applyCodeListener(holder.txtPromoCode.text.toString())
            }
        }

    }

    class CodeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtPromoCode: TextView = itemView.findViewById(R.id.txtPromoCode)
        val txtDescription: TextView = itemView.findViewById(R.id.txtDescription)
        val txtTermsCondition: TextView = itemView.findViewById(R.id.txtTermsCondition)
        val btnApply: MaterialButton = itemView.findViewById(R.id.btnApply)
    }
}
