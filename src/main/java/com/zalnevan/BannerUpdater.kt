/*
 * Applies a banner response to the home fragment. Non-empty banner data becomes a Pager adapter on
 * vPager, the worm dots indicator is bound to that pager, and the banner row is shown. An empty
 * banner list hides the row. Null data and ApiError leave the views as they are, and Error only
 * prints its exception.
 */
package com.zalnevan

import android.view.View
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import com.meldeto.Pager
import com.eldevio.ApiResult
import com.eldevio.lifecycleActivity
import com.galdavo.R
import com.models.BannerResponse
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

/**
 * Applies the banner result to the fragment's banner pager: fills the pager and shows the banner
 * row, or hides the row when there are no banners.
 */
internal fun updateBanners(fragment: HomeFragment, result: ApiResult<BannerResponse>) {
    // Dismissed before branching, so the dialog closes for every result kind.
    fragment.dialog.dismiss()
    when (result) {
        is ApiResult.Success -> {
            // Exceptions here, such as view!! on a fragment without a view, are printed and the
            // banner row stays as it was.
            try {
                val bannerList = result.data?.data
                if (bannerList != null) {
                    if (bannerList.banners.size > 0) {
                        val pager = Pager(fragment.lifecycleActivity?.supportFragmentManager, bannerList.banners)
                        fragment.view!!.findViewById<ViewPager>(R.id.vPager).adapter = pager
                        val dotsIndicator = fragment.view!!.findViewById<WormDotsIndicator>(R.id.dots_indicator)
                        dotsIndicator.setViewPager(fragment.view!!.findViewById<ViewPager>(R.id.vPager))
                        fragment.view!!.findViewById<RelativeLayout>(R.id.rlBanner).visibility = View.VISIBLE
                    } else {
                        fragment.view!!.findViewById<RelativeLayout>(R.id.rlBanner).visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        is ApiResult.ApiError -> { }
        is ApiResult.Error -> {
            result.exception.printStackTrace()
        }
    }
}
