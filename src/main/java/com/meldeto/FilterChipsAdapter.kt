/*
 * Shows the active filters as chips and turns a tap into a change in stored filter settings. A tap
 * flips the chip's isSelected flag. Before that, it adds or removes the matching setting, chosen
 * by the chip's type string. FoodType and DiaType entries go through the two preference helpers,
 * sortBy, minValue and searched write or remove named preference keys, and favBy writes "1" or
 * "0". After each tap the list is redrawn and the optional listener gets the chip's position, so
 * the caller can act on the settings that were just written.
 */
package com.meldeto

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.eldevio.removePreference
import com.eldevio.setPreference
import com.galdavo.R
import com.models.FilterModel
import com.models.FoodTypeModel
import com.utils.DiatryTypPreference
import com.utils.FoodTypPreference

/**
 * quantityChangeListener is optional. When it is set, it receives the tapped chip's position after
 * every toggle. context is used both for the preference calls and for loading drawables.
 */
class FilterChipsAdapter(
    var context: Context,
    private val quantityChangeListener: ((Int) -> Unit)?
) :
    RecyclerView.Adapter<FilterChipsAdapter.ChipsHolder>() {

    /**
     * addAll replaces the contents and removeValue drops one entry. Both rebuild every row.
     */
    private val filterList = ArrayList<FilterModel>()

    private var selectedFilter = -1

    class ChipsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgDropdown: AppCompatImageView = itemView.findViewById(R.id.imgDropDown)
        val layoutFilter: RelativeLayout = itemView.findViewById(R.id.layoutFilter)
        val txtName: TextView = itemView.findViewById(R.id.txtName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipsHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_filter_chips, parent, false)
        return ChipsHolder(itemView)
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    fun addAll(
        filterChips: ArrayList<FilterModel>
    ) {
        filterList.clear()
        filterList.addAll(filterChips)
        notifyDataSetChanged()
    }

    /**
     * removeAt throws for a position outside the list. The full refresh rebinds every row, so each
     * click listener picks up its new, shifted position.
     */
    fun removeValue(position: Int) {
        filterList.removeAt(position)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ChipsHolder, position: Int) {
        // Fresh helper instances are made on each bind, and every call on them is given the
        // context.
        val dpref = DiatryTypPreference()
        val fpref = FoodTypPreference()
        val model = filterList[position]

        // The listener keeps the position from bind time and reads filterList at click time, so it
        // depends on rows being rebound whenever the list changes.
        holder.itemView.setOnClickListener {
            // A tap on a selected chip removes its filter. A tap on an unselected chip applies it.
            if (filterList[position].isSelected) {
                if (filterList[position].type == "FoodType") {
                    // A FoodTypeModel.Data carrying the chip's id and name identifies the entry
                    // for the helper to remove.
                    val data = FoodTypeModel.Data()
                    data.id = filterList[position].filter_id
                    data.name = filterList[position].filterName
                    fpref.removeData(context, data)
                } else if (filterList[position].type == "DiaType") {
                    val data = FoodTypeModel.Data()
                    data.id = filterList[position].filter_id
                    data.name = filterList[position].filterName
                    dpref.removeData(context, data)
                } else if (filterList[position].type == "sortBy") {
                    // Sort is stored as two keys, an id and a name, so both are cleared together.
                    context.removePreference("sort_id")
                    context.removePreference("sort_name")
                } else if (filterList[position].type == "minValue") {
                    // Minimum and maximum are set as a pair from one chip, so both are removed
                    // together.
                    context.removePreference("min_value")
                    context.removePreference("max_value")
                } else if (filterList[position].type == "searched") {
                    context.removePreference("searched")
                } else if (filterList[position].type == "favBy") {
                    // favBy is not removed. It is set back to "0", the opposite of the "1" written
                    // when it is applied.
                    context.setPreference("fav_id", "0")
                }
                filterList[position].isSelected = false
                // A full refresh is used instead of a single-item change, so every chip rebinds
                // with fresh state.
                notifyDataSetChanged()
                // The listener runs after the stored setting has changed, so it sees the new
                // values.
                quantityChangeListener?.invoke(position)
            } else {
                if (filterList[position].type == "FoodType") {
                    val data = FoodTypeModel.Data()
                    data.id = filterList[position].filter_id
                    data.name = filterList[position].filterName
                    fpref.addFavorite(context, data)
                } else if (filterList[position].type == "DiaType") {
                    val data = FoodTypeModel.Data()
                    data.id = filterList[position].filter_id
                    data.name = filterList[position].filterName
                    dpref.addFavorite(context, data)
                } else if (filterList[position].type == "sortBy") {
                    // The sort id and display name come straight from the chip's filter_id and
                    // filterName.
                    context.setPreference("sort_id", model.filter_id)
                    context.setPreference("sort_name", model.filterName)
                } else if (filterList[position].type == "minValue") {
                    // filter_id holds "min,max". For example, "100, 500" splits and trims to "100"
                    // and "500", which become min_value and max_value. The value must contain a
                    // comma for list[1] to exist.
                    val list = model.filter_id.split(",").map {
                        it.trim()
                    }
                    context.setPreference("min_value", list[0])
                    context.setPreference("max_value", list[1])
                } else if (filterList[position].type == "searched") {
                    context.setPreference("searched", model.filter_id)
                } else if (filterList[position].type == "favBy") {
                    context.setPreference("fav_id", "1")
                }
                filterList[position].isSelected = true
                notifyDataSetChanged()
                quantityChangeListener?.invoke(position)
            }
        }


        // Looks depend only on isSelected. A selected chip shows white text on the
        // rounded_filter_bg background with a white close icon. An unselected chip shows black
        // text on the grey background.
        holder.txtName.text = model.filterName
        if (filterList[position].isSelected) {
            holder.layoutFilter.background =
                ContextCompat.getDrawable(context, R.drawable.rounded_filter_bg)
            holder.txtName.setTextColor(Color.WHITE)
            holder.imgDropdown.setImageResource(R.drawable.ic_close_white)
        } else {
            holder.layoutFilter.background =
                ContextCompat.getDrawable(context, R.drawable.rounded_filter_grey)
            holder.txtName.setTextColor(Color.BLACK)
            holder.imgDropdown.setImageResource(R.drawable.ic_close)
        }

    }
}
