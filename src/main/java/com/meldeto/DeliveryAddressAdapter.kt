/*
 * Lists delivery addresses, lets the user edit any of them, and hands a tapped address back to the
 * screen that opened this list. addAll replaces the list and picks the selected index, and
 * getSelectedAddressId reads the address at that index. onBindViewHolder fills each row and wires
 * two click paths: the edit button opens the edit screen, and a tap on the row saves that address
 * to preferences and finishes the host Activity with the address in the result. The row-tap path
 * casts the view's context to Activity, so this adapter has to sit inside an Activity.
 */
package com.meldeto

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.eldevio.setPreference
import com.google.android.material.button.MaterialButton
import com.galdavo.AddAddressActivity
import com.galdavo.R
import com.models.AddressListModel
import java.util.ArrayList

class DeliveryAddressAdapter : RecyclerView.Adapter<DeliveryAddressAdapter.AddressHolder>() {

    /* The default address (else the first) is selected once the list loads */
    private var selectedAddress = -1
    /**
     * Only addAll changes this list, so getItemCount and selectedAddress stay in step with it.
     */
    private val addressList = arrayListOf<AddressListModel.Data>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressHolder {
        return AddressHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_delivery_address, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return addressList.size
    }

    override fun onBindViewHolder(holder: AddressHolder, position: Int) {
        val model = addressList[position]
        val context = holder.txtAddress.context
        // The flat number and the address are joined with a comma and a space; for example,
        // flat_no "12" and address "Main St" show as "12, Main St".
        holder.txtAddress.text = "${model.flat_no}, ${model.address}"
        holder.txtPhoneNo.text = model.contactNumber
        // Types "1" and "2" show string resources and "3" shows the user's own name for the
        // address. Any other value leaves the label alone, so a recycled row keeps its earlier
        // text.
        when (model.addressType) {
            "1" -> {
                holder.txtAddressType.text = context.getString(R.string.home)
            }
            "2" -> {
                holder.txtAddressType.text = context.getString(R.string.office)
            }
            "3" -> {
                holder.txtAddressType.text = model.otherName
            }
        }

        // The edit screen gets the whole model and its id as extras; because the model goes
        // through putExtra, its class has to be Parcelable or Serializable.
        holder.btnEditAddress.setOnClickListener {
            context.startActivity(
                Intent(context, AddAddressActivity::class.java).putExtra(
                    "model",
                    model
                ).putExtra("EditAddressId", model.id)
            )
        }

        // The row whose isDefault() returns "2" gets the green check and every other row gets the
        // grey one; both branches set the image because rows are recycled.
        if (model.isDefault() == "2") {
            holder.imgCheck.setImageResource(R.drawable.icon_correct_green)
        } else {
            holder.imgCheck.setImageResource(R.drawable.icon_correct_grey)
        }

        // Preferences are written before the Activity finishes, so the chosen address outlives
        // this screen even when the caller ignores the result.
        holder.itemView.setOnClickListener {
            context.setPreference("latitude", addressList[position].latitude)
            context.setPreference("longitude", addressList[position].longitude)
            context.setPreference("address", addressList[position].address)
            context.setPreference("address_id", addressList[position].id)
            context.setPreference("address_type", addressList[position].addressType)
            // address_type_other is written only when otherName is non-null; if it is null, any
            // value saved before stays as it was.
            addressList[position].otherName?.let {
                context.setPreference(
                    "address_type_other",
                    it
                )
            }

            val intent = Intent()
            intent.putExtra("model",addressList[position])
            (context as Activity).setResult(Activity.RESULT_OK, intent)
            context.finish()
        }
    }

    /**
     * Requires a loaded address: before the list loads, the lookup throws.
     */
    fun getSelectedAddressId(): String {
        return addressList[selectedAddress].id
    }

    fun addAll(data: ArrayList<AddressListModel.Data>) {
        addressList.clear()
        addressList.addAll(data)
        // The first item whose isDefault() returns "2" becomes selected. If none matches,
        // indexOfFirst gives -1 and coerceAtLeast(0) turns that into 0, the first address. An
        // empty list also gives 0, so getSelectedAddressId still throws in that case.
        selectedAddress = addressList.indexOfFirst { it.isDefault() == "2" }.coerceAtLeast(0)
        notifyDataSetChanged()
    }

    class AddressHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCheck = itemView.findViewById<AppCompatImageView>(R.id.imgCheck)
        val btnEditAddress = itemView.findViewById<MaterialButton>(R.id.btnEditAddress)
        val txtAddressType = itemView.findViewById<TextView>(R.id.txtAddressType)
        val txtAddress = itemView.findViewById<TextView>(R.id.txtAddress)
        val txtPhoneNo = itemView.findViewById<TextView>(R.id.txtPhoneNo)
    }

}
