/*
 * Lists a restaurant's offers from an internal list that addAll replaces. Each row shows the
 * discount name, "Apply Code: " followed by the coupon code, an image, and a description collapsed
 * to two lines with colored more and less toggles. A tap builds a fresh HomeModel.Offer with that
 * row's name and id and passes it to the optional listener. With a null listener, taps do nothing.
 */
package com.meldeto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galdavo.R
import com.models.HomeModel
import com.models.RestaurantOffer
import com.skyhope.showmoretextview.ShowMoreTextView
import com.utils.GlideApp

class RestOfferAdapter(private val quantityChangeListener: ((offer: HomeModel.Offer) -> Unit)?)
    : RecyclerView.Adapter<RestOfferAdapter.OfferHolder>() {
    private val addressList: ArrayList<RestaurantOffer.Data> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rest_offer, parent, false)
        return OfferHolder(view)
    }

    override fun onBindViewHolder(holder: OfferHolder, position: Int) {
        val context = holder.txtOfferDetails.context
        val color: Int = ContextCompat.getColor(context, R.color.colorPrimary)
        // The collapse settings are reapplied on every bind, ahead of the text, because holders
        // are reused across rows.
        holder.txtOfferDetails.setShowingLine(2)
        holder.txtOfferDetails.addShowMoreText(context.getString(R.string.more_small))
        holder.txtOfferDetails.addShowLessText(context.getString(R.string.less_small))
        holder.txtOfferDetails.setShowMoreColor(color)
        holder.txtOfferDetails.setShowLessTextColor(color)
        holder.txtOfferDetails.text = addressList[position].description

        holder.txtOffer_code.text = "Apply Code: " + addressList[position].coupon_code

        holder.txtOffer.text = addressList[position].discount_name
        holder.itemView.setOnClickListener {
            // Only name and id are copied, and every other field keeps the default that
            // HomeModel.Offer's constructor gives it.
            val offer = HomeModel.Offer()
            offer.name = addressList[position].discount_name
            offer.id = addressList[position].id
            quantityChangeListener?.invoke(offer)
        }

        // Any exception thrown while starting the image load is caught and ignored, so the rest of
        // the bind has already run.
        try {
            GlideApp.with(holder.imgOffer).load(addressList[position].image).placeholder(R.drawable.special_offer).into(holder.imgOffer)

        } catch (e: Exception) {
        }

    }

    override fun getItemCount() = addressList.size

    /**
     * Replaces the whole list and redraws every row.
     */
    fun addAll(addresses: ArrayList<RestaurantOffer.Data>) {
        addressList.clear()
        addressList.addAll(addresses)
        notifyDataSetChanged()

    }


    class OfferHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtOfferDetails:ShowMoreTextView = itemView.findViewById(R.id.txtOfferDetails)
        val txtOffer: TextView = itemView.findViewById(R.id.txtOffer)
        val txtOffer_code: TextView = itemView.findViewById(R.id.txtOffer_code)
        val imgOffer: AppCompatImageView = itemView.findViewById(R.id.imgOffer)
    }
}
