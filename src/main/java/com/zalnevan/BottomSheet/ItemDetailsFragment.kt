/*
 * Shows one dish in a bottom sheet from the three strings passed to its constructor: onCreateView
 * inflates the layout, then onViewCreated, which runs after it, finds that layout's views by id
 * and fills them.
 */
package com.zalnevan.BottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.galdavo.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.utils.GlideApp

/**
 * The details of a dish from the menu, in a bottom sheet: its picture, name and price.
 */
class ItemDetailsFragment(
    private val image: String,
    private val itemName: String,
    private val price: String
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_item_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imgItem = view.findViewById<AppCompatImageView>(R.id.imgItem)
        // Glide shows the restaurant drawable in the image view while the picture at the given
        // address loads.
        GlideApp.with(imgItem).load(image).placeholder(R.drawable.restaurant).into(imgItem)
        view.findViewById<TextView>(R.id.txtDishName).text = itemName
        // The price is shown as given after a rupee sign, so "120" reads "₹120".
        view.findViewById<TextView>(R.id.txtCost).text = "₹$price"
    }
}
