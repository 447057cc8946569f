/*
 * Lists saved addresses in a RecyclerView and routes each row's actions outward. The delete icon
 * passes the address id to onItemDeleteListener, the check icon passes the whole address to
 * onItemPrimery, and the edit button opens AddAddressActivity with the address. The owner fills
 * the list through addAll and decides what each callback does.
 */
package com.meldeto

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.galdavo.AddAddressActivity
import com.galdavo.R
import com.models.AddressListModel

class ManageAddressAdapter(
    private val onItemDeleteListener: (String) -> Unit,
    private val onItemPrimery: (AddressListModel.Data) -> Unit
) : RecyclerView.Adapter<ManageAddressAdapter.AddressHolder>() {

    private val addressList = ArrayList<AddressListModel.Data>()


    class AddressHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val layoutAddress = itemView.findViewById<ConstraintLayout>(R.id.layoutAddress)
        val imgDelete: AppCompatImageView = itemView.findViewById(R.id.imgDelete)
        val imgCheck: AppCompatImageView = itemView.findViewById(R.id.imgCheck)
        val btnEditAddress: MaterialButton = itemView.findViewById(R.id.btnEditAddress)
        val txtAddressType: TextView = itemView.findViewById(R.id.txtAddressType)
        val txtAddress: TextView = itemView.findViewById(R.id.txtAddress)
        val txtPhoneNo: TextView = itemView.findViewById(R.id.txtPhoneNo)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_manage_address, parent, false)
        return AddressHolder(view)

    }

    override fun getItemCount(): Int {

        return addressList.size

    }


    override fun onBindViewHolder(holder: AddressHolder, position: Int) {

        val data = addressList[position]

        val context = holder.txtAddress.context

        // Flat number and address are joined with a comma, so flat "12" and address "Main Road"
        // show as "12, Main Road".
        holder.txtAddress.text = "${data.flat_no}, ${data.address}"
        holder.txtPhoneNo.text = data.contactNumber

        // Type "1" maps to the home string, "2" to the office string, and "3" shows
        // data.otherName. Any other value sets no text in this bind.
        when (data.addressType) {

            "1" -> holder.txtAddressType.text = context.getString(R.string.home)
            "2" -> holder.txtAddressType.text = context.getString(R.string.office)
            "3" -> holder.txtAddressType.text = data.otherName

        }

        // The activity receives the address under "model" and its id under "EditAddressId", and it
        // is started from the row's context.
        holder.btnEditAddress.setOnClickListener {

            context.startActivity(
                Intent(context, AddAddressActivity::class.java).putExtra(
                    "model",
                    data
                )
                    .putExtra("EditAddressId", data.id))
        }

        // When isDefault() returns "2", the row shows a green tick. Every other value shows grey.
        if (data.isDefault() == "2") {
            holder.imgCheck.setImageResource(R.drawable.icon_correct_green)
        } else {
            holder.imgCheck.setImageResource(R.drawable.icon_correct_grey)

        }

        // Listeners are set again on every bind, replacing those of the holder's last item, so
        // each click reports the item now shown.
        holder.imgDelete.setOnClickListener {
            onItemDeleteListener.invoke(data.id)
        }

        holder.imgCheck.setOnClickListener {
            onItemPrimery.invoke(data)
        }

    }

    fun addAll(addresses: ArrayList<AddressListModel.Data>) {
        addressList.clear()
        addressList.addAll(addresses)
        notifyDataSetChanged()
    }


}
