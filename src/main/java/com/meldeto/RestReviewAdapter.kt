/*
 * Shows a list of reviews, one row each with the reviewer's name, rating, review text, date and
 * profile photo. addAll replaces the rows, addmore appends to them and clearAll empties them, and
 * each of these redraws every row. onBindViewHolder then reads the row at its position from the
 * same backing list.
 */
package com.meldeto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R
import com.models.ReviewModel
import com.skyhope.showmoretextview.ShowMoreTextView
import com.utils.GlideApp
import com.utils.Utils

class RestReviewAdapter() : RecyclerView.Adapter<RestReviewAdapter.ReviewHolder>() {

    /**
     * Backing list for every row. Items are copied into it from the caller's list, so later
     * changes to that list are not seen here.
     */
    private val itemList = ArrayList<ReviewModel.Data>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rest_review, parent, false)
        return ReviewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ReviewHolder, position: Int) {
        val item = itemList[position]
        holder.txtUserName.text = item.user_name
        holder.txtRating.text = item.rating
        holder.txtReview.text = item.review

        try {
            // A new Utils is made on each bind only to reformat created_date.
            holder.txtDate.text = Utils().parseDateToddMMyyyy(item.created_date)
        } catch (e: Exception) {
            // an unparsable date leaves the date text unset
        }

        // Glide shows the placeholder while the photo loads. Loading into the holder's view also
        // replaces any photo left from a recycled row.
        GlideApp.with(holder.imgUser).load(item.profile_photo).placeholder(R.drawable.profile_image).into(holder.imgUser)
    }

    fun addAll(items: ArrayList<ReviewModel.Data>) {
        this.itemList.clear()
        this.itemList.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Keeps the current reviews and adds the new ones after them: 10 shown plus 10 more gives 20
     * rows.
     */
    fun addmore(data: ArrayList<ReviewModel.Data>) {
        this.itemList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearAll() {
        this.itemList.clear()
        notifyDataSetChanged()
    }

    class ReviewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtUserName: TextView = itemView.findViewById(R.id.txtUserName)
        val txtRating: TextView = itemView.findViewById(R.id.txtRating)
        /**
         * The view is looked up as a ShowMoreTextView but kept as a plain TextView, so only its
         * text is set.
         */
        val txtReview: TextView = itemView.findViewById<ShowMoreTextView>(R.id.txtReview)
        val txtDate: TextView = itemView.findViewById(R.id.txtDate)
        val imgUser: AppCompatImageView = itemView.findViewById(R.id.imgUser)
    }
}
