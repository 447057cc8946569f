/*
 * Lists five fixed sort options and saves the tapped one's id and name as the sort_id and
 * sort_name preferences. onViewCreated builds the list and stores the first option when no sort_id
 * is saved yet. It then hands the list to the adapter.
 */
package com.zalnevan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldeto.SortByAdapter
import com.eldevio.getPreferenceString
import com.eldevio.setDivider
import com.eldevio.setPreference
import com.eldevio.lifecycleActivity
import com.galdavo.R
import com.models.SortByModel
import kotlinx.android.synthetic.main.fragment_foodtype.view.*

class SortByFragment : Fragment() {
// Set in onViewCreated; its callback receives the tapped row's position.
lateinit var adapter:SortByAdapter
    var list = ArrayList<SortByModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_foodtype, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Goes back to the top each time the fragment resumes.
        view?.rcvItems?.scrollToPosition(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.rcvItems.layoutManager = LinearLayoutManager(view.context)
        adapter = SortByAdapter(lifecycleActivity!!,{
            // The position is used as an index into list.
            lifecycleActivity?.setPreference("sort_id", list[it].id)
            lifecycleActivity?.setPreference("sort_name", list[it].name)



    })
        view.rcvItems.adapter = adapter
        view.rcvItems.setDivider()
        // These ids are the values stored as sort_id. A view made again lists them once.
        list.clear()
        list.add(SortByModel("1","Popularity"))
        list.add(SortByModel("2","Rating: High To Low"))
            list.add(SortByModel("3","Delivery Time"))
            list.add(SortByModel("4","Cost: Low To High"))
            list.add(SortByModel("5","Cost: High To Low"))

        // Default to the first sort option when none is stored yet
        if(lifecycleActivity?.getPreferenceString("sort_id")?.length!!<=0)
        {
            lifecycleActivity?.setPreference("sort_id", list[0].id)
            lifecycleActivity?.setPreference("sort_name", list[0].name)

        }

    // The adapter gets the five options after any default has been saved.
    adapter.addAll(list)
    }

}
