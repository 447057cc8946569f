/*
 * Lists current orders, each row showing restaurant, address, order id, one "qty x name" line per
 * cart item, and a status label tinted by status id. The two constructor callbacks carry taps out:
 * the row body calls orderDetails and the status image calls trackOrder, each with that row's
 * order. The status image is shown only for non-pickup orders with status id 4. addAll replaces
 * the whole list.
 */
package com.meldeto

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R
import com.models.OrderListModel

import java.util.ArrayList

/**
 * trackOrder and orderDetails are given the tapped order, so the caller decides what each tap
 * opens.
 */
class CurrentOrdersAdapter(
    private val trackOrder: (OrderListModel.Data) -> Unit,
    private val orderDetails: (OrderListModel.Data) -> Unit
) :
    RecyclerView.Adapter<CurrentOrdersAdapter.OrderHolder>() {


    private var itemList = ArrayList<OrderListModel.Data>()


    class OrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtOrderStatus = itemView.findViewById<TextView>(R.id.txtOrderStatus)
        val txtRestName = itemView.findViewById<TextView>(R.id.txtRestName)
        val txtAddress = itemView.findViewById<TextView>(R.id.txtAddress)
        val txtOrderId = itemView.findViewById<TextView>(R.id.txtOrderId)
        val txtItems = itemView.findViewById<TextView>(R.id.txtItems)
        val imgOrderStatus = itemView.findViewById<AppCompatImageView>(R.id.imgOrderStatus)
        val layout_constrint = itemView.findViewById<ConstraintLayout>(R.id.layout_constrint)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHolder {
        return OrderHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_current_order, parent, false)
        )
    }


    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: OrderHolder, position: Int) {
        val model = itemList[position]
        val builder = StringBuilder()
        holder.txtAddress.text = model.address
        holder.txtRestName.text = model.restaurant_details.name
        // Each item adds a line ending in a newline; items qty 2 "Tea" and qty 1 "Bun" give "2 x
        // Tea\n1 x Bun\n", and the trailing newline is dropped below.
        model.cart_items.forEach {
            builder.append(it.qty.toString() + " x " + it.item_name)
            builder.append("\n")
            it.price.toDouble()
        }
        holder.txtOrderId.text = "#" + model.order_id
        holder.txtItems.text = builder.toString().removeLastChar()
        val ctx = holder.txtOrderStatus.context
        val red = ContextCompat.getColor(ctx, R.color.red)
        val orange = ContextCompat.getColor(ctx, R.color.colorAccent)
        val red_10 = ContextCompat.getColorStateList(ctx, R.color.red_10)
        val orange10 = ContextCompat.getColorStateList(ctx, R.color.colorAccent_10)
        holder.txtOrderStatus.backgroundTintList = orange10
        holder.txtOrderStatus.text = model.order_status

        // Status ids 7 and 8 get red text and tint, and every other id gets orange; both branches
        // set both values so recycled rows keep no stale colours.
        if (model.status_id == 7 || model.status_id == 8) {
            holder.txtOrderStatus.setTextColor(red)
            holder.txtOrderStatus.backgroundTintList = red_10
        } else {
            holder.txtOrderStatus.setTextColor(orange)
            holder.txtOrderStatus.backgroundTintList = orange10
        }

        // The listeners are set on every bind with the current model, replacing those left on a
        // recycled view by an earlier row.
        holder.layout_constrint.setOnClickListener {
            orderDetails(model)
        }
        holder.imgOrderStatus.setOnClickListener {
            trackOrder(model)
        }

        // "Pickup" orders never show the tracking image; other orders show it only at status id 4,
        // so a delivery at status 4 is visible and at status 5 is hidden.
        if (model.delivery_type == "Pickup") {
            holder.imgOrderStatus.visibility = View.GONE
        } else {
            if (model.status_id == 4) {
                holder.imgOrderStatus.visibility = View.VISIBLE
            } else {
                holder.imgOrderStatus.visibility = View.GONE
            }
        }


    }

    /**
     * Needs a non-empty string, since an empty one would give substring(0, -1), which throws.
     */
    private fun String.removeLastChar(): String {
        return this.substring(0, this.length - 1)
    }

    /**
     * Replaces the contents rather than appending, then rebinds all visible rows.
     */
    fun addAll(items: java.util.ArrayList<OrderListModel.Data>) {
        itemList.clear()
        itemList.addAll(items)
        this.notifyDataSetChanged()
    }
}
