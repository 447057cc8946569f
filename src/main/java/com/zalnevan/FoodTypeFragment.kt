/*
 * Shows a scrollable list of food types fetched from the network. onViewCreated sets up the
 * RecyclerView with a linear layout, a divider and an adapter, then starts the fetch. The fetch
 * runs on an IO coroutine and hands the results to the adapter on the main thread. Because the
 * fetch result is written to the adapter, the adapter must be assigned before the fetch starts.
 */
package com.zalnevan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldeto.FoodTypeFilterAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.safeApiCall
import com.eldevio.setDivider
import com.eldevio.lifecycleActivity
import com.galdavo.R
import com.models.FoodTypeModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


class FoodTypeFragment : Fragment(){

    /**
     * Assigned in onViewCreated; reading it before then throws.
     */
    lateinit var adapter : FoodTypeFilterAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_foodtype, container, false)
    }
    override fun onResume() {
        super.onResume()
        // Each resume returns the list to its first item; nothing happens when the view is null.
        view?.findViewById<RecyclerView>(R.id.rcvItems)?.scrollToPosition(0)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.rcvItems).layoutManager = LinearLayoutManager(view.context)
        // The !! throws when lifecycleActivity is null.
        adapter = lifecycleActivity?.let { FoodTypeFilterAdapter(it) }!!
        view.findViewById<RecyclerView>(R.id.rcvItems).adapter = adapter
        view.findViewById<RecyclerView>(R.id.rcvItems).setDivider()
        // Called last so the adapter exists when the result arrives.
        getFoodType()
    }

    private fun getFoodType() {
        CoroutineScope(Dispatchers.IO).launch {

            val response = RetrofitFactory.getService().getFoodType(RetrofitFactory.credentials)
            val result = safeApiCall(response)
            // Adapter updates must happen on the main thread.
            withContext(Dispatchers.Main) {
                when(result) {
                    is ApiResult.Success -> {
                        // A null model or null list adds nothing; ApiError is ignored, and Error
                        // is only printed.
                        val resultData = result.data as FoodTypeModel?
                        resultData?.data?.let { adapter.addAll(it) }
                    }

                    is ApiResult.ApiError -> {

                    }
                    is ApiResult.Error -> result.exception.printStackTrace()
                }
            }
        }
    }
}
