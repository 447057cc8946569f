/*
 * Shows a paged list of reviews for the id in param1, with a spinner that switches between latest
 * and high-rating order. getReviewList posts that id with the current offset and sort type. On the
 * main thread it appends the page to both list and revAdapter and takes the next offset from the
 * reply. A scroll listener asks for the next page when the last item is fully visible, and
 * isLoading stops it from starting a second request while one is pending. Choosing a sort clears
 * offset, list and adapter, then fetches again.
 */
package com.zalnevan

import androidx.lifecycle.lifecycleScope
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.RestReviewAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.safeApiCall
import com.eldevio.lifecycleActivity
import com.google.gson.JsonObject
import com.galdavo.R
import com.models.ReviewModel
import kotlinx.android.synthetic.main.fragment_with_recycler.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RestReviewFragment : Fragment(),AdapterView.OnItemSelectedListener {
    /**
     * Sent as restaurant_id in every review request; newInstance puts it in the arguments.
     */
    private var param1: String? = null
    internal val revAdapter by lazy { RestReviewAdapter() }
    /**
     * Spinner labels; onItemSelected matches these exact strings, so renaming one stops its sort
     * from working.
     */
    var languages = arrayOf("latest", "High ratings")
    /**
     * Sort code sent as sort_type: "0" for latest, "1" for high ratings.
     */
    var type ="0"
    /**
     * Starts true, so scrolling before the first reply does not fetch. It is cleared only after a
     * page with items, so an empty page ends further loading.
     */
    var isLoading = true
    /**
     * Sent with each request and then replaced by the offset that the reply returns.
     */
    var offset = 0
    /**
     * Every review loaded for the current sort, kept in step with revAdapter; its size decides
     * when more is loaded.
     */
    var list = ArrayList<ReviewModel.Data>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_with_recycler, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Goes back to the top each time the fragment resumes.
        view?.rcvItems?.scrollToPosition(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.relative_sort.visibility=View.VISIBLE
        view.rcvItems.layoutManager = LinearLayoutManager(view.context)
        view.rcvItems.adapter = revAdapter
        val aa = ArrayAdapter(
            lifecycleActivity!!,
            android.R.layout.simple_spinner_item,
            languages
        )
        // Set layout to use when the list of choices appear
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Set Adapter to Spinner
        view.spinner.adapter = aa
        view.spinner.onItemSelectedListener = this;
        view.rcvItems.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager  = recyclerView.layoutManager as LinearLayoutManager?
                // Load the next page once the last item is fully visible
                if (!isLoading && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == list.size-1 ) {
                    // With 20 items loaded, this runs once position 19 is fully on screen;
                    // isLoading is set at once, so later scroll events wait for the reply.
                    getReviewList()
                    isLoading=true
                }
            }
        })
        getReviewList()
    }








    fun getReviewList() {
        isLoading =true
        // The view's scope: a reply after the view has gone is dropped.
        val scope = viewLifecycleOwner.lifecycleScope
        // The request runs on the IO dispatcher; withContext below returns to the main thread
        // before list or views are touched.
        scope.launch(Dispatchers.IO) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("restaurant_id", param1)
            jsonObject.addProperty("offset", offset)
            jsonObject.addProperty("sort_type",type)
            val userCall =
                RetrofitFactory.getService().getReview(jsonObject, RetrofitFactory.credentials)

            val result = safeApiCall(userCall)
            withContext(Dispatchers.Main) {
                if (result is ApiResult.Success) {
                    val data = result.data
                    val list2 = data?.data
                    if (list2 != null) {
                       list.addAll(list2)
                    }
                    // The next page starts where the server says, not at list.size.
                    offset = result.data!!.offset



                    // A page with items shows the list and allows scrolling to load more. An empty
                    // page after earlier pages keeps the list shown. No items at all shows txt_no.
                    if (list2!=null && !list2.isEmpty()) {
                        view!!.rcvItems.visibility = View.VISIBLE
                        view!!.txt_no.visibility = View.GONE
                        revAdapter.addmore(list2)
                        isLoading=false
                    } else if (list.isNotEmpty()) {
                        view!!.rcvItems.visibility = View.VISIBLE
                        view!!.txt_no.visibility = View.GONE

                    } else {
                        view!!.rcvItems.visibility = View.GONE
                        view!!.txt_no.visibility = View.VISIBLE
                    }
                } else if (result is ApiResult.ApiError) {
                    // An API error hides the list only when nothing has loaded yet.
                    if(list.isEmpty()) {
                        view!!.rcvItems.visibility = View.GONE
                        view!!.txt_no.visibility = View.VISIBLE
                    }


                } else if (result is ApiResult.Error) {
                    // Other failures are only logged; views and isLoading are left as they are.
                    result.exception.printStackTrace()
                }
            }
        }
    }



    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment RestReviewFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            RestReviewFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }

        private const val ARG_PARAM1 = "param1"
    }

    /**
     * Both branches reset offset, list and adapter before fetching, so the new order starts from
     * its first page. Choosing High ratings reloads even when it is already the current sort.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
       // The spinner's first selection is the latest sort that onViewCreated already asked for.
       if(languages[position]=="latest" && type != "0")
       {
           offset = 0
           type = "0"
           list.clear()
           revAdapter.clearAll()
           getReviewList()
       }
        else if(languages[position]=="High ratings")
        {
            type = "1"
            offset = 0
            list.clear()
            revAdapter.clearAll()
            getReviewList()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
