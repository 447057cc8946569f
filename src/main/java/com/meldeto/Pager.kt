/*
 * Feeds a banner carousel by building one BannerFragment per banner from its image, type, external
 * id and restaurant id. The page count is the size of the banners list.
 */
package com.meldeto

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.galdavo.BannerFragment
import com.models.BannerResponse

/**
 * fm is nullable in the signature, but the !! throws at construction if it is null.
 */
class Pager constructor(fm: FragmentManager?, var banners: ArrayList<BannerResponse.Data.Banner>) : FragmentStatePagerAdapter(fm!!) {
    override fun getItem(position: Int): Fragment {

        return BannerFragment.newInstance(
            banners[position].banner_image,
            banners[position].banner_type,
            banners[position].banner_external_id,
            banners[position].restaurant_id
        )
    }

    override fun getCount(): Int {
        return banners.size
    }
}
