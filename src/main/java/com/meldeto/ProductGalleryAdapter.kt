/*
 * Pages through restaurant photos by inflating one image page per position and loading that
 * photo's image with Glide. ViewPager tracks each page by the object instantiateItem returns,
 * which here is the page view itself. isViewFromObject and destroyItem rely on receiving that same
 * view back.
 */
package com.meldeto

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.galdavo.R
import com.models.ResturantPhoto
import com.utils.GlideApp

class ProductGalleryAdapter(var context: Context?, internal var list: List<ResturantPhoto.Data>) : PagerAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Compares identity, which matches because instantiateItem returns the very view it added.
        return `object` === view
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a parent, then attached to the container below.
        val viewGroup = LayoutInflater.from(context)
            .inflate(R.layout.item_image_gallery, null)

        val imgProduct = viewGroup.findViewById<View>(R.id.img_product) as ImageView
        GlideApp.with(imgProduct)
            .load(list[position].image)
            .into(imgProduct)

        container.addView(viewGroup)
        return viewGroup
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // The object given here is the view returned by instantiateItem, so the cast holds and the
        // page leaves the container.
        container.removeView(view as View)
    }
}
