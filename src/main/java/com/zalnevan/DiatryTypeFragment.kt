/*
 * Shows a vertical list of diet types loaded from a remote service. Once the view exists, the list
 * gets a linear layout, a divider and the adapter, and then a background request starts. Its
 * result is passed back on the main thread and appended to the adapter. Failures are only printed,
 * and each resume scrolls the list to its top.
 */
package com.zalnevan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldeto.DiatryTypeFilterAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.safeApiCall
import com.eldevio.setDivider
import com.eldevio.lifecycleActivity
import com.galdavo.R
import kotlinx.android.synthetic.main.fragment_foodtype.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DiatryTypeFragment : Fragment () {
lateinit var adapter: DiatryTypeFilterAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_foodtype, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The view is null when no view is attached, so the safe calls skip the scroll.
        view?.rcvItems?.scrollToPosition(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.rcvItems.layoutManager = LinearLayoutManager(view.context)
        // The adapter must be assigned before getDiatryType runs, because the callback adds to it;
        // the !! throws if lifecycleActivity is null.
        adapter = lifecycleActivity?.let { DiatryTypeFilterAdapter(it) }!!
        view.rcvItems.adapter =adapter
        view.rcvItems.setDivider()
        getDiatryType()
    }


    private fun  getDiatryType(){
        CoroutineScope(Dispatchers.IO).launch {
            safeApiCall(
                RetrofitFactory.service.getDiatryType(RetrofitFactory.credentials)
            ).also {
                // Adapter updates touch views, so they run on the main thread.
                withContext(Dispatchers.Main){
                    when(it){
                        is ApiResult.Success->{
                            // A null outer or inner data leaves the list unchanged.
                            it.data?.data?.let {adapter.addAll(it)  }

                        }
                        is ApiResult.ApiError->{
                            // API errors are ignored
                        }
                        is ApiResult.Error->it.exception.printStackTrace()
                    }
                }
            }
        }
    }
}
