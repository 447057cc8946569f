/*
 * Lists order addresses as timeline rows, each showing a name, an address and a date.
 * getItemViewType asks TimelineView for a type from the position and the total count.
 * onCreateViewHolder passes that type to the holder, which sets up its timeline line once from it.
 * Because the line shape is tied to the view type, rows are only recycled into positions of the
 * same type.
 */
package com.meldeto

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdavo.R
import com.models.OrderDetailAddressModel
import com.utils.TimelineView

class OrderAddressAdapter(val context: Context) : RecyclerView.Adapter<OrderAddressAdapter.MyHolder>() {

    private var itemList = ArrayList<OrderDetailAddressModel>()

    fun addAll(items: ArrayList<OrderDetailAddressModel>) {
        itemList.clear()
        itemList.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends on itemCount as well as position, so changing the list can change the
        // type of a row. The full refresh in addAll makes every row be asked for its type again.
        return TimelineView.getTimeLineViewType(position, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder =
        MyHolder(LayoutInflater.from(context).inflate(R.layout.item_order_addresses, parent, false), viewType)

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.txtName.text = itemList[position].name
        holder.txtAddress.text = itemList[position].adress
        holder.txtTiming.text = itemList[position].date
        // Every row gets the same fixed label, whatever the date holds.
        holder.txtTimingType.text = "Ordered on "

    }

    class MyHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
        val timeLine = view.findViewById<TimelineView>(R.id.timeLineView)
        val txtName = view.findViewById<TextView>(R.id.txtName)
        val txtAddress = view.findViewById<TextView>(R.id.txtAddress)
        val txtTiming = view.findViewById<TextView>(R.id.txtTiming)
        val txtTimingType = view.findViewById<TextView>(R.id.txtTimingType)

        init {
            // Runs only when the holder is created, not on bind, so the line drawn depends solely
            // on the view type the holder was made for.
            timeLine.initLine(viewType)
        }

    }


}
