/*
 * Shows dishes matching a search text in a paged list: the text comes from the fragment arguments,
 * the first page is requested once the view exists, and later pages are requested when scrolling
 * reaches the last loaded row. Each request runs on the IO dispatcher and posts the text, a stored
 * user id and the current offset. It then switches to the main thread to append the results to
 * both the backing list and the adapter. The isLoading flag is shared by the scroll listener and
 * getSearchedText and stops a new page from being requested while one is pending; offset carries
 * the server's paging position into the next call.
 */
package com.galdavo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.RecommendedDishAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setDivider
import com.eldevio.lifecycleActivity
import com.google.gson.JsonObject
import com.models.SearchModel
import com.utils.AlertUtil
import kotlinx.android.synthetic.main.activity_dishes.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DishesFragment : Fragment() {

    private val resAdapter by lazy {
        RecommendedDishAdapter()
    }

   var text:String=""
    /**
     * Grows by each returned page, the same dishes the adapter receives, so its last index is
     * compared with the last fully visible row.
     */
    var list = SearchModel.Data().dish

    var isLoading = false

    /**
     * Starts at 0 for the first page and is then replaced by whatever offset the server returns.
     */
    var offset=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // When arguments exist they must contain ARG_PARAM1, or the non-null assertion throws;
            // with no arguments at all the text stays empty.
            text = it.getString(ARG_PARAM1)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_dishes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().toolbar.setNavigationOnClickListener {
            lifecycleActivity?.onBackPressed()
        }
        requireView().rcvSearch.adapter = resAdapter
        requireView().rcvSearch.setDivider()
        requireView().rcvSearch.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager?

                // Load the next page once the last item is fully visible
                if (!isLoading && layoutManager != null) {
                    // With 20 dishes loaded, the next page is requested when row 19 becomes fully
                    // visible.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == list.size - 1) {
                        getSearchedText(text)
                        isLoading = true
                    }
                }
            }
        })
        getSearchedText(text)
    }

    /**
     * The flag is set before the coroutine starts, so a scroll event during the request cannot
     * start a second one.
     */
    fun getSearchedText(s: String) {

        isLoading=true
        CoroutineScope(Dispatchers.IO).launch {
            val request = JsonObject().apply {
                addProperty("user_id", lifecycleActivity?.getPreferenceString("userId"))
                addProperty("search_text", s)
                addProperty("offset", offset)
            }
            val response = RetrofitFactory.getService().searchDish(
                request,
                RetrofitFactory.credentials
            ).safeApiCall()
            // Results are applied on the main thread because the adapter and the alert dialog
            // touch views.
            withContext(Dispatchers.Main) {
                when (response) {
                    is ApiResult.Success -> {
                        val tmp = response.data?.data?.dish
                        if (tmp != null) {
                            list.addAll(tmp)
                        }
                        // The next request uses the offset sent back by the server rather than one
                        // counted from the list size.
                        offset=response.data!!.offset
                        if (tmp != null) {
                            // isLoading is cleared when a page has dishes or a request fails; an
                            // empty page or an API error leaves it set, which stops further paging.
                            if (tmp.isNotEmpty()) {
                                resAdapter.addmore(tmp)
                                isLoading=false
                            }
                        }
                    }
                    is ApiResult.ApiError -> {
                        lifecycleActivity?.let {
                            AlertUtil.showAlert(
                                it,
                                response.error?.message
                            )
                        }
                    }
                    is ApiResult.Error -> {
                        response.exception.printStackTrace()
                        // A failed page can be asked for again by scrolling.
                        isLoading = false
                    }
                }
            }
        }
    }


    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment DishesFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            DishesFragment().apply {
                // The text is stored under the key that onCreate reads back into text.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
