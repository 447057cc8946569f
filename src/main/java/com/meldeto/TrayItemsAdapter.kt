/*
 * Shows cart items as rows in a RecyclerView, each with a name, price, quantity stepper, remove
 * button, note text and image. addAll replaces the backing list, and onBindViewHolder fills a row
 * from it and attaches its click handlers. Each handler changes the CartItem in place and then
 * passes that item to quantityChangeListener. The note is edited in a bottom sheet opened by
 * showDialog, which writes the entered text back into the list. Items keep the object references
 * handed to addAll, so callers see every change.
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.eldevio.strikeText
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.galdavo.R
import com.models.CartModel
import com.utils.GlideApp
import com.utils.RoundedImageView

class TrayItemsAdapter(var context: Context, private val quantityChangeListener: (CartModel.CartItem) -> Unit) : RecyclerView.Adapter<TrayItemsAdapter.ItemHolder>() {


    /**
     * Only addAll fills this list, and every row reads its item from it by position.
     */
    private val itemList = ArrayList<CartModel.CartItem>()

    // Whether the edit, remove and quantity controls are shown
    var boolean = true

    /**
     * Exposes the live backing list rather than a copy, so changes made through it are not
     * announced to the RecyclerView.
     */
    val list: ArrayList<CartModel.CartItem>
        get() = itemList

    /**
     * Replaces the contents rather than appending. The flag is set before notifyDataSetChanged so
     * that the rebind already uses the new visibility.
     */
    fun addAll(items: ArrayList<CartModel.CartItem>, showOptions: Boolean = true) {
        itemList.clear()
        boolean = showOptions
        itemList.addAll(items)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rcv_item_tray, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {


        holder.txtDishName.text = itemList[position].itemName
        holder.txtCost.text = itemList[position].price
        holder.txtOriginalPrice.strikeText()
        val context = holder.txtCount.context;
        val primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
        val darkGray = ContextCompat.getColor(context, R.color.darkGray);

        holder.txtCount.text = itemList[position].qty.toString()

        // The minus tint matches the decrement rule. For example, a quantity of 1 shows gray
        // because it cannot go lower, while 2 shows the primary color.
        when {
            itemList[position].qty > 1 -> holder.btnMinus.setColorFilter(primaryColor)
            else -> holder.btnMinus.setColorFilter(darkGray)
        }


        // Uses the position captured at bind time. The quantity never drops below 1 here.
        // notifyItemChanged rebinds the row so the count and tint update before the listener
        // receives the changed item.
        holder.btnMinus.setOnClickListener {
            if (itemList[position].qty > 1) {
                itemList[position].qty -= 1
                notifyItemChanged(position)
                quantityChangeListener(itemList[position])
            }
        }


        holder.btnPlus.setOnClickListener {
            // Caps the quantity at 1000. A press at 1000 changes nothing and calls no listener.
            if (itemList[position].qty < 1000) {
                itemList[position].qty += 1
                notifyItemChanged(position)
                quantityChangeListener(itemList[position])
            }
        }


        if (boolean) {
            holder.btnEdit.visibility = View.VISIBLE
            holder.btnRemoveTray.visibility = View.VISIBLE
            holder.layoutItemCount.visibility = View.VISIBLE
            holder.btnMinus.visibility = View.VISIBLE
            holder.btnPlus.visibility = View.VISIBLE
        } else {
            holder.btnEdit.visibility = View.INVISIBLE
            holder.btnRemoveTray.visibility = View.INVISIBLE
            holder.btnMinus.visibility = View.INVISIBLE
            holder.btnPlus.visibility = View.INVISIBLE
        }

        holder.btnEdit.setOnClickListener {
            showDialog(itemList[position], position)
        }

        // Sets the quantity to 0 and reports it to the listener. The adapter itself neither
        // removes the row nor calls any notify method here.
        holder.btnRemoveTray.setOnClickListener {
            itemList[position].qty = 0
            quantityChangeListener(itemList[position])
        }

        // A null note and an empty note are handled alike. Both show the "Add" label and clear the
        // note text.
        if (itemList[position].notes != null && itemList[position].notes!!.isNotEmpty()) {
            holder.btnEdit.text = "Edit"
            holder.txtNote.text = itemList[position].notes
        } else {
            holder.btnEdit.text = "Add"
            holder.txtNote.text = ""
        }

        // The label is 1-based, so position 0 shows "(Item#1)".
        holder.txtNoteNo.text = "(Item#${position + 1})"


        // The restaurant drawable is shown until the logo_image load finishes.
        GlideApp.with(holder.imgItem).load(itemList[position].logo_image).placeholder(R.drawable.restaurant).into(holder.imgItem)
    }


    /**
     * Cancel only dismisses the sheet. Add does nothing while the field is empty. Otherwise it
     * saves the text as the note, rebinds all rows, reports the item to the listener and dismisses
     * the sheet.
     */
    fun showDialog(model: CartModel.CartItem, position: Int) {

        var mBottomSheetDialog = BottomSheetDialog(context, R.style.DialogStyle)

        // Open the sheet fully expanded
        mBottomSheetDialog.setOnShowListener { dialogInterface ->
            val dialog = dialogInterface as BottomSheetDialog
            val designSheet: View? = dialog.findViewById(R.id.design_bottom_sheet)
            // The sheet is forced to the expanded state only when the design_bottom_sheet
            // container is found. The layout request on its grandparent then applies the new
            // state.
            if (designSheet != null) {
                val bottomSheetBehavior: BottomSheetBehavior<*> = dialog.getBehavior();
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                designSheet.parent.parent.requestLayout()
            }
        }

        var inflater = context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater;
        var view: View = inflater.inflate(R.layout.bottom_sheet, null)
        mBottomSheetDialog.setContentView(view)

        var inputTaskTitle = view.findViewById<EditText>(R.id.edittext)
        inputTaskTitle.requestFocus()
        // Fires whenever focus changes, whether gained or lost. Posting the call to the view's
        // queue delays showSoftInput until the view can take input.
        inputTaskTitle.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, p1: Boolean) {
                inputTaskTitle.post {
                    val keyboard = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    keyboard.showSoftInput(inputTaskTitle, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
        var cancel_ic = view.findViewById<ImageView>(R.id.ic_cancel)
        var add = view.findViewById<Button>(R.id.add) as Button

        cancel_ic.setOnClickListener {
            if (mBottomSheetDialog!!.isShowing)
                mBottomSheetDialog!!.dismiss()
        }

        add.setOnClickListener {
            if (inputTaskTitle.text.isNotEmpty()) {
                itemList[position].notes = inputTaskTitle.text.toString()
                notifyDataSetChanged()
                // When called from a row, model is the same object as itemList[position], so this
                // assignment repeats the note already set above.
                model.notes = inputTaskTitle.text.toString()
                quantityChangeListener(model)
                if (mBottomSheetDialog!!.isShowing)
                    mBottomSheetDialog!!.dismiss()
            }
        }
        mBottomSheetDialog.show()
    }


    /**
     * Looks up every child view once, when the row is inflated, so binding does not search the
     * layout again.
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
        val btnMinus = itemView.findViewById<AppCompatImageView>(R.id.btnMinus)
        val btnPlus = itemView.findViewById<AppCompatImageView>(R.id.btnPlus)
        val imgItem = itemView.findViewById<RoundedImageView>(R.id.imgItem)
    }

}
