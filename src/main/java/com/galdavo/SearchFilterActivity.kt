/*
 * Hosts the search filter screen: a list of four filter categories and a container that shows the
 * matching filter page. Tapping a category swaps the container's fragment through setFragment.
 * Reset clears the stored filter through Utils and returns to the sort page, and the apply button
 * posts an EventFilter on the default EventBus before closing.
 */
package com.galdavo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.meldeto.FilterTypesAdapter
import com.eldevio.setTransparentStatusBar
import com.zalnevan.DiatryTypeFragment
import com.zalnevan.FoodTypeFragment
import com.zalnevan.PriceRangeFragment
import com.zalnevan.SortByFragment
import com.models.EventFilter
import com.utils.Utils
import kotlinx.android.synthetic.main.activity_search_filter.*
import org.greenrobot.eventbus.EventBus

class SearchFilterActivity : AppCompatActivity() {

    private val resAdapter: FilterTypesAdapter by lazy {
        // Positions follow the order of the list built in onCreate, so tapping row 2 (Food Type)
        // shows FoodTypeFragment; any other position does nothing.
        FilterTypesAdapter { pos ->
            when (pos) {
                0 -> setFragment(SortByFragment())
                1 -> setFragment(DiatryTypeFragment())
                2 -> setFragment(FoodTypeFragment())
                3 -> setFragment(PriceRangeFragment())

            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_filter)
        setTransparentStatusBar(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {

            onBackPressed()
        }

        val list = ArrayList<String>()
        list.add("Sort By")
        list.add("Dietary Type")
        list.add("Food Type")
        list.add("Price Range")

        rcvFilterTypes.adapter = resAdapter
        resAdapter.addAll(list)

        // Fills the container with the first category before any row is tapped.
        setFragment(SortByFragment())


        btnList.setOnClickListener {

            EventBus.getDefault().post(EventFilter())
            finish()
        }

        btnResetAll.setOnClickListener {

            Utils().clearFilter(this)
            setFragment(SortByFragment())
        }

    }
    /**
     * Replaces whatever fragment is in the container, so only one filter page shows at a time.
     */
    fun setFragment(fragment: Fragment) {
        setTransparentStatusBar(this)
        supportFragmentManager.beginTransaction()
            .replace(container.id, fragment).commit()
    }
}
