/*
 * Shows past orders as cards with restaurant, address, date, total, order id, item lines and a
 * coloured status badge. addAll replaces the whole list, and each bind rebuilds every field of the
 * row from its order. Tapping a card opens OrderDetailActivity for that order. The reorder button
 * hands the order to the callback passed at construction.
 */
package com.meldeto

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.galdavo.OrderDetailActivity
import com.galdavo.R
import com.models.OrderListModel

class PastOrdersAdapter(private val repeatOrderListner: ((OrderListModel.Data) -> Unit)) :
    RecyclerView.Adapter<PastOrdersAdapter.OrderHolder>() {
    private var itemList = ArrayList<OrderListModel.Data>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder =
        OrderHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_past_order, parent, false)
        )

    override fun getItemCount(): Int = itemList.size

    fun addAll(items: ArrayList<OrderListModel.Data>) {
        itemList.clear()
        itemList.addAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        val model = itemList[position]

        holder.txtAddress.text = model.address
        holder.txtRestName.text = model.restaurant_details.name
        holder.txtDateTime.text = model.order_date

        // Builds one line per cart item as qty x name, each followed by a newline. For example, 2
        // Pizza and 1 Cola give "2 x Pizza\n1 x Cola\n".
        val items = StringBuilder()

        model.cart_items.forEach {
            items.append("${it.qty} x ${it.item_name}")
            items.append("\n")
            it.price.toDouble()
        }
        holder.txt_price.text = model.total
        // Prefixes the id with #, so order 105 shows as #105.
        holder.txtOrderId.text = "#${model.order_id}"
        // Only set when at least one item line was built. With no cart items, txtItems is
        // emptied, so a recycled row shows no other order's lines.
        if (items.toString().isNotBlank()) {
            // removeLastChar drops the final newline, so the example above shows as "2 x Pizza\n1
            // x Cola".
            holder.txtItems.text = removeLastChar(items.toString())
        } else holder.txtItems.text = ""

        val context = holder.txtDeliveryStatus.context
        val currentColor = ContextCompat.getColor(context, R.color.red)
        val secondColor = ContextCompat.getColor(context, R.color.colorAccent)
        val currentColorLight = ContextCompat.getColorStateList(context, R.color.red_10)
        val secondColorLight = ContextCompat.getColorStateList(context, R.color.colorAccent_10)
        holder.txtDeliveryStatus.backgroundTintList = secondColorLight
        holder.txtDeliveryStatus.text = model.order_status
        // Status ids 7 and 8 get red text and a red tint, and every other id gets the accent
        // colours. Both branches set text and tint, so a recycled row never keeps the previous
        // order's badge colours.
        if (model.status_id == 7 || model.status_id == 8) {
            holder.txtDeliveryStatus.setTextColor(currentColor)
            holder.txtDeliveryStatus.backgroundTintList = currentColorLight
        } else {
            holder.txtDeliveryStatus.setTextColor(secondColor)
            holder.txtDeliveryStatus.backgroundTintList = secondColorLight
        }

        // Starts the activity from the row's own context. The extra is keyed "model" but carries
        // only the order id.
        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(context, OrderDetailActivity::class.java)
                    .putExtra("model", model.order_id)
            )
        }
        holder.btnReOrder.setOnClickListener {
            repeatOrderListner(model)
        }
    }

    /**
     * Removes exactly one trailing character. On an empty string, substring(0, -1) would throw,
     * which the isNotBlank check in onBindViewHolder prevents.
     */
    private fun removeLastChar(str: String): String {
        return str.substring(0, str.length - 1)
    }

    class OrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtDeliveryStatus = itemView.findViewById<TextView>(R.id.txtDeliveryStatus)
        val txtRestName = itemView.findViewById<TextView>(R.id.txtRestName)
        val txtAddress = itemView.findViewById<TextView>(R.id.txtAddress)
        val txtOrderId = itemView.findViewById<TextView>(R.id.txtOrderId)
        val txtDateTime = itemView.findViewById<TextView>(R.id.txtDateTime)
        val txtItems = itemView.findViewById<TextView>(R.id.txtItems)

        val txt_price = itemView.findViewById<TextView>(R.id.txt_price)
        val btnReOrder = itemView.findViewById<MaterialButton>(R.id.btnReOrder)

    }


}
