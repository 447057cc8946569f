/*
 * Shows a list of cart items in a RecyclerView, each row with name, price, quantity, note and
 * image, and lets the user remove an item or attach a note to it. The adapter keeps its own list,
 * which addAll replaces wholesale together with a flag that decides whether the edit and remove
 * controls appear. Removing sets the item's qty to 0 and passes the item to the callback given at
 * construction. Saving a note from the bottom sheet writes it onto the item, redraws the list and
 * passes the item to that same callback, so the callback receives both kinds of change.
 */
package com.meldeto

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.eldevio.strikeText
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.galdavo.R
import com.models.CartModel
import com.utils.GlideApp
import com.utils.RoundedImageView

/*
* Adapter for the ordered cart items*/

class OrderedItemsAdapter(
    var context: Context,
    private val quantityChangeListener: (model: CartModel.CartItem) -> Unit
) : RecyclerView.Adapter<OrderedItemsAdapter.ItemHolder>() {


    /**
     * Sole data source for the rows. getList returns this same instance, so a caller's changes
     * reach the adapter but are not redrawn until something notifies it.
     */
    private val itemList = ArrayList<CartModel.CartItem>()
    /**
     * Whether rows show the edit and remove controls; set by addAll and read on every bind.
     */
    var boolean = true

    fun getList(): ArrayList<CartModel.CartItem> {
        return itemList
    }

    /**
     * Clearing first makes the list equal items exactly. notifyDataSetChanged redraws every row
     * because no per-item diff is computed.
     */
    fun addAll(items: ArrayList<CartModel.CartItem>,showControl:Boolean=true) {
        this.itemList.clear()
        this.boolean = showControl
        this.itemList.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.rcv_item_order, parent, false)
        return ItemHolder(itemView)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Visibility is set in both branches and the note text is reset to empty because holders are
     * recycled, so a row would otherwise keep values from an earlier item.
     */
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.txtDishName.text = itemList[position].itemName
        holder.txtCost.text = itemList[position].price
        holder.txtOriginalPrice.strikeText()


        holder.txtCount.text = "Qty: ${itemList[position].qty}"
        if (boolean) {
            holder.btnEdit.visibility = View.VISIBLE
            holder.btnRemoveTray.visibility = View.VISIBLE
            holder.layoutItemCount.visibility = View.VISIBLE
        } else {
            holder.btnEdit.visibility = View.INVISIBLE
            holder.btnRemoveTray.visibility = View.INVISIBLE
        }
        holder.btnEdit.setOnClickListener {
            showDialog(itemList[position], position)
        }
        // Removal is only reported here: qty becomes 0 and the callback decides what follows,
        // while the row stays until the list is replaced.
        holder.btnRemoveTray.setOnClickListener {
            itemList[position].qty = 0
            quantityChangeListener.invoke(itemList[position])
        }
        // A null or empty note labels the button "Add", otherwise "Edit" and shows the note.
        if (itemList[position].notes.isNullOrEmpty()) {
            holder.btnEdit.text = "Add"
            holder.txtNote.text = ""
        } else {
            holder.btnEdit.text = "Edit"
            holder.txtNote.text = itemList[position].notes
        }
        // The label is 1-based, e.g. position 0 shows "(Item#1)".
        holder.txtNoteNo.text = "(Item#${position + 1})"

        GlideApp.with(holder.imgItem)
            .load(itemList[position].logo_image)
            .placeholder(R.drawable.restaurant)
            .into(holder.imgItem)
    }

    fun showDialog(model: CartModel.CartItem, position: Int) {
        val dialog = BottomSheetDialog(context, R.style.DialogStyle)
        // Once shown, the sheet is forced to the expanded state so it opens at full height instead
        // of its collapsed height; requestLayout on the sheet's grandparent makes the new state
        // take effect.
        dialog.setOnShowListener { dialogInterface ->

            val d = dialogInterface as BottomSheetDialog

            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)

            if (bottomSheet != null) {
                d.behavior.state = BottomSheetBehavior.STATE_EXPANDED

                bottomSheet.parent.parent.requestLayout()
            }
        }
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view: View = inflater.inflate(R.layout.bottom_sheet, null)
        dialog.setContentView(view)


        val editText = view.findViewById<EditText>(R.id.edittext)
        editText.requestFocus()
        editText.onFocusChangeListener = object:View.OnFocusChangeListener{
          override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Posting defers the keyboard request until the current focus change has finished.
                editText.post {
                    (this@OrderedItemsAdapter.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                }
            }

        }
        val cancel = view.findViewById<ImageView>(R.id.ic_cancel)
        val add = view.findViewById<Button>(R.id.add)

        cancel.setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        add.setOnClickListener {
            // Empty input is ignored and the sheet stays open. The note is written to both the
            // list entry and model, which onBindViewHolder passes in from that same entry, before
            // the callback is told.
            if (editText.text.isNotEmpty()) {
                itemList[position].notes = editText.text.toString()
                this.notifyDataSetChanged()
                model.notes = editText.text.toString()
                quantityChangeListener.invoke(model)//notify the add to cart
                if (dialog.isShowing) {
                    dialog.dismiss()
                }


            }
        }

        dialog.show()
    }

    /**
     * Looks up each child view once per holder, so binding does not search the view tree again.
     */
    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtOriginalPrice = itemView.findViewById<TextView>(R.id.txtOriginalPrice)
        val txtDishName = itemView.findViewById<TextView>(R.id.txtDishName)
        val layoutItemCount = itemView.findViewById<LinearLayout>(R.id.layoutItemCount)
        val txtCost = itemView.findViewById<TextView>(R.id.txtCost)
        val btnEdit = itemView.findViewById<MaterialButton>(R.id.btnEdit)
        val btnRemoveTray = itemView.findViewById<AppCompatImageView>(R.id.btnRemoveTray)
        val txtCount = itemView.findViewById<TextView>(R.id.txtCount)
        val txtNote = itemView.findViewById<TextView>(R.id.txtNote)
        val txtNoteNo = itemView.findViewById<TextView>(R.id.txtNoteNo)
        val imgItem = itemView.findViewById<RoundedImageView>(R.id.imgItem)
    }

}
