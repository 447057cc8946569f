/*
 * Shows credit transactions as RecyclerView rows, each with its note and a rupee-prefixed amount
 * whose colour depends on the amount's sign. Data enters only through addAll, which replaces the
 * whole list and redraws every row.
 */
package com.meldeto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R
import com.models.CreditModel

import java.util.ArrayList

class CreditsAdapter : RecyclerView.Adapter<CreditsAdapter.CreditHolder>() {


    /**
     * Owned by the adapter: addAll copies entries in, so later changes to the caller's list do not
     * alter what is shown.
     */
    private var restList = ArrayList<CreditModel.CreditTransactionHistory>()


    class CreditHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

        val txtDescription = itemView.findViewById<TextView>(R.id.txtDescription)
        val txtAmount = itemView.findViewById<TextView>(R.id.txtAmount)
       }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditHolder {
        return CreditHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_credit_transaction,parent,false))
    }

    override fun getItemCount(): Int {
        return restList.size
    }
    override fun onBindViewHolder(
        holder: CreditHolder, position: Int
    ) {
        val data = restList[position]
        val context = holder.itemView.context
        val txtDescription = holder.txtDescription
        val name = data.activity_note
        txtDescription.text = name
        // negative amounts are shown in red
        if (data.amount.startsWith("-")) {
            holder.txtAmount.setTextColor(ContextCompat.getColor(context, R.color.red))
            // The amount is shown as stored after the rupee sign, so "-50" appears as "₹ -50"; the
            // sign test is a text check, and nothing is parsed.
            holder.txtAmount.text = "₹ " + data.amount
        } else {
            // The colour is set in both branches because recycled holders would otherwise keep the
            // previous row's colour.
            holder.txtAmount.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            holder.txtAmount.text = "₹ " + data.amount
        }
    }

    /**
     * Replaces the contents rather than appending, then rebinds every visible row.
     */
    fun addAll(data: ArrayList<CreditModel.CreditTransactionHistory>) {
        restList.clear()
        restList.addAll(data)
        this.notifyDataSetChanged()
    }


}
