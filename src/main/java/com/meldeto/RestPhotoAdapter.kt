/*
 * Shows restaurant photo thumbnails from an internal list that addAll replaces. Tapping a
 * thumbnail opens a dialog whose ViewPager, backed by ProductGalleryAdapter over that same list,
 * starts at the tapped photo. The dialog is created with the context given to the constructor, so
 * that context has to be able to show a window, such as an Activity.
 */
package com.meldeto

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galdavo.R
import com.models.ResturantPhoto
import com.utils.GlideApp

class RestPhotoAdapter(var context: Context) : RecyclerView.Adapter<RestPhotoAdapter.PhotoHolder>() {
    private val addressList: ArrayList<ResturantPhoto.Data> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rest_photo, parent, false)
        return PhotoHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        GlideApp.with(holder.imgPhoto)
                .load(addressList[position].image).placeholder(R.drawable.restaurant)
                .into(holder.imgPhoto)

        // The position captured at bind time becomes the pager's starting page.
        holder.imgPhoto.setOnClickListener { showDialog(position) }
    }

    override fun getItemCount() = addressList.size

    fun addAll(addresses: ArrayList<ResturantPhoto.Data>) {
        addressList.clear()
        addressList.addAll(addresses)
        notifyDataSetChanged()
    }


    class PhotoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPhoto: AppCompatImageView = itemView.findViewById(R.id.imgPhoto)
    }

    /**
     * Builds a new dialog on every tap. The pager shares addressList itself, so indexes match and
     * position points at the same photo.
     */
    fun showDialog(position: Int) {
        val builder = Dialog(context, android.R.style.ThemeOverlay_Material_Dark)
        builder.apply {
            // The no-title feature must be requested before setContentView, or the framework
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Back and a touch outside the dialog both dismiss it.
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.image_dialog)
            val viewPager = findViewById<ViewPager>(R.id.view_pager)
            // The label this@RestPhotoAdapter is needed because inside apply, a bare context would
            // resolve to the Dialog's own context.
            viewPager.adapter = ProductGalleryAdapter(this@RestPhotoAdapter.context, addressList)
            // Setting currentItem after the adapter opens the pager directly on the tapped photo.
            viewPager.currentItem = position
            show()
        }
    }

}
