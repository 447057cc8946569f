/*
 * Shows special offer cards, each with an image, a discount name and a coupon code, from a list
 * that addAll replaces wholesale. Glide shows the special_offer drawable until the image loads,
 * and tapping a row hands the whole offer to the optional callback.
 */
package com.meldeto

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.galdavo.R
import com.models.HomeModel
import com.utils.GlideApp

class SpecialOfferAdapter(private val quantityChangeListener: ((HomeModel.Offer) -> Unit)?) : RecyclerView.Adapter<SpecialOfferAdapter.OfferHolder>() {

    private val restList = ArrayList<HomeModel.Offer>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_special_offer, parent, false)
        return OfferHolder(view)
    }

    override fun getItemCount(): Int {
        return restList.size
    }

    override fun onBindViewHolder(holder: OfferHolder, position: Int) {

        GlideApp.with(holder.imgOffer).load(restList[position].image).placeholder(R.drawable.special_offer).into(holder.imgOffer)
        holder.txtOffer.text = restList[position].discount_name
        // The label is built here, so an offer with code SAVE10 shows "Apply Code: SAVE10".
        holder.txtAddress.text = "Apply Code: ${restList[position].coupon_code}"

        // The offer is looked up when the click happens, using the position captured at bind time.
        holder.itemView.setOnClickListener { quantityChangeListener?.let { it(restList[position]) } }
    }

    fun addAll(data: ArrayList<HomeModel.Offer>) {
        restList.clear()
        restList.addAll(data)
        notifyDataSetChanged()
    }

    class OfferHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgOffer = itemView.findViewById<AppCompatImageView>(R.id.imgOffer)
        var txtOffer = itemView.findViewById<TextView>(R.id.txtOffer)
        var txtAddress = itemView.findViewById<TextView>(R.id.txtAddress)
    }
}
