/*
 * Builds a two-tab pager whose page 0 is a favourites fragment and page 1 an account-settings
 * fragment, with each tab title returned as a span styled in custom fonts. The favourites title
 * embeds count_fav, and changedCount stores a new value and notifies the adapter so titles are
 * rebuilt with it. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the
 * resumed state.
 */
package com.meldeto

import android.content.Context
import android.text.SpannableString
import android.text.Spanned

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.zalnevan.AccountSettingFragment
import com.zalnevan.FavouriteRestaurantsFragment
import com.galdavo.R
import com.utils.CustomTypefaceSpan

class AccountPagerAdapter(private val context: Context, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    /**
     * Number shown in brackets in the favourites tab title; it starts at 0 and is changed through
     * changedCount.
     */
    var count_fav: Int = 0
    override fun getCount(): Int {
        return 2
    }

    /**
     * Any position other than 0 and 1 also yields a settings fragment, so no position makes
     * getItem throw.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                FavouriteRestaurantsFragment()
            }
            1 -> {
                AccountSettingFragment()
            }
            else -> {
                AccountSettingFragment()
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> {
                // The span offsets below are fixed: semi-bold covers 0..10 and light covers 11 to
                // the end, which assumes the localized word is ten characters so index 10 is the
                // separating space; for count 3 the name has 14 characters and the light span
                // covers "(3)".
                val name = (context.getString(R.string.favourites) + " " + "(" + count_fav + ")")
                // getFont returns null if the font cannot be loaded, and the !! turns that into an
                // exception.
                val typeface = ResourcesCompat.getFont(context, R.font.light)!!
                val typeface_bold = ResourcesCompat.getFont(context, R.font.semi_bold)!!
                val span = SpannableString(name)
                span.setSpan(
                    CustomTypefaceSpan(
                        "",
                        typeface
                    ), 11, name.length, Spanned.SPAN_COMPOSING
                )
                span.setSpan(
                    CustomTypefaceSpan(
                        "",
                        typeface_bold
                    ), 0, 10, Spanned.SPAN_COMPOSING
                )
                span

            }
            else -> {
                // Every position other than 0 gets the settings title, set wholly in semi-bold.
                val name = (context.getString(R.string.account_setting))
                val typeface = ResourcesCompat.getFont(context, R.font.semi_bold)!!
                val span = SpannableString(name)
                span.setSpan(CustomTypefaceSpan("", typeface), 0, name.length, Spanned.SPAN_COMPOSING)
                span
            }
        }
    }


    /**
     * notifyDataSetChanged tells the adapter's observers, such as a bound tab strip, to re-read
     * getPageTitle with the new count.
     */
    fun changedCount(count: Int) {
        this.count_fav = count
        this.notifyDataSetChanged()
    }

}
