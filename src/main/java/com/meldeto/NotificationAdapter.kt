/*
 * Shows notifications as swipeable rows, each with a delete control revealed by pulling the row
 * from its right edge. addAll replaces the whole list. Tapping the delete icon hands that row's
 * notification to the callback given at construction. The adapter never removes the item itself,
 * so the caller must pass a new list to addAll to drop it.
 */
package com.meldeto

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.galdavo.R
import com.models.NotificationModel

class NotificationAdapter(
    val context: Context,
    private val listner: ((NotificationModel.Data) -> Unit)
) : RecyclerSwipeAdapter<NotificationAdapter.MyHolder>() {

    /**
     * Owned by the adapter and changed only by addAll, which copies the caller's elements into it
     * instead of keeping the caller's list.
     */
    private val restList: ArrayList<NotificationModel.Data> = ArrayList()

    /**
     * The swipe library uses this id to find the SwipeLayout inside each row, and every position
     * returns the same id.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipeNotification
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false))
    }

    override fun getItemCount(): Int {
        return restList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val model = restList[position]
        // The description view is hidden on every bind, so only the title and time are shown.
        holder.txtDesc.visibility = View.GONE
        Log.e("mdsdf",model.message)
        holder.txtTime.text = model.created_date
        holder.txtTitle.text = model.message
        holder.swipeNotification.showMode = SwipeLayout.ShowMode.PullOut
        // Registers the llSwipe view as the panel pulled out from the right edge, and does so on
        // every bind, recycled rows included.
        holder.swipeNotification.addDrag(
            SwipeLayout.DragEdge.Right,
            holder.swipeNotification.findViewById(R.id.llSwipe)
        )
        // A recycled row may have been left open for another notification.
        holder.swipeNotification.close(false)
        // Reset on each bind, so a recycled row reports the notification captured at this bind,
        // not the one it held before.
        holder.imgDelete.setOnClickListener {
            listner(model)
        }
    }

    fun addAll(data: ArrayList<NotificationModel.Data>) {
        // Clearing first makes this a replace rather than an append, so passing an empty list
        // empties the view.
        restList.clear()
        restList.addAll(data)
        notifyDataSetChanged()
    }

    class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        val txtDesc = view.findViewById<TextView>(R.id.txtDesc)
        val txtTime = view.findViewById<TextView>(R.id.txtTime)
        val imgDelete = view.findViewById<AppCompatImageView>(R.id.imgDelete)
        val swipeNotification = view.findViewById<SwipeLayout>(R.id.swipeNotification)
    }
}
