// Stand-in for the AndroidSwipeLayout library (not served): a list adapter whose rows each hold a
// SwipeLayout, named by getSwipeLayoutResourceId.
package com.daimajia.swipe.adapters

import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerSwipeAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    abstract fun getSwipeLayoutResourceId(position: Int): Int
}
