/*
 * Shows the cuisines returned by the server in a three-column grid. Once the view exists, the
 * toolbar back button and the RecyclerView are set up, and then getCuisineList runs. It shows a
 * progress dialog and sends the stored user id, latitude and longitude from an IO coroutine. It
 * then switches to the main thread to close the dialog and either fill the adapter or report the
 * failure.
 */
package com.galdavo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldeto.CuisineAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.getLifecycleActivity
import com.google.gson.JsonObject
import com.models.CuisineModel
import com.models.HomeModel
import com.utils.AlertUtil
import com.utils.ProgressDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


class CuisineFragment : Fragment() {


    var isLoading = false
    var offset = 0
    /**
     * Built on first access, so it is null if getLifecycleActivity returns null then; in that case
     * the later addAll call does nothing.
     */
    private val resAdapter by lazy { getLifecycleActivity()?.let { CuisineAdapter(it) } }
    var text = ""
    var list: ArrayList<CuisineModel.Data> = CuisineModel().data
    /**
     * Must first be accessed while the fragment has an activity, because the lazy initializer uses
     * !! on getLifecycleActivity.
     */
    val dialog by lazy {
        ProgressDialog(getLifecycleActivity()!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_dishes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            getLifecycleActivity()?.onBackPressed()
        }

        val layoutManager =
            GridLayoutManager(getLifecycleActivity(), 3, GridLayoutManager.VERTICAL, false)
        // Three columns, scrolling vertically, with items in normal rather than reversed order.
        requireView().findViewById<RecyclerView>(R.id.rcvSearch).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rcvSearch).adapter = resAdapter
        requireView().findViewById<TextView>(R.id.txt_type).text = "Cuisines"
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            getLifecycleActivity()?.onBackPressed()
        }

        getCuisineList()

    }
    fun getCuisineList() {
        dialog.show()
        // Preference reads and the network call run off the main thread; all dialog and adapter
        // work goes back to Main in withContext below.
        CoroutineScope(Dispatchers.IO).launch {

            val inputParam = JsonObject().apply {
                // If no activity is available, each property is added with a null value rather
                // than skipped.
                addProperty("user_id", getLifecycleActivity()?.getPreferenceString( "userId"))
                addProperty("user_latitude", getLifecycleActivity()?.getPreferenceString( "latitude"))
                addProperty("user_longitude", getLifecycleActivity()?.getPreferenceString( "longitude"))
            }
            val apiResult =
                safeApiCall(RetrofitFactory.getService().getAllCuisines(inputParam, RetrofitFactory.credentials))
            withContext(Dispatchers.Main) {
                // The dialog is closed before branching, so it closes on success, API error and
                // exception alike.
                dialog.dismiss()
                when (apiResult) {
                    is ApiResult.Success -> {

                        // A null body leaves list null, so an empty cuisineList reaches the
                        // adapter.
                        val data = apiResult.data as CuisineModel?

                        val list: ArrayList<CuisineModel.Data>? = data?.data
                        val cuisineList: ArrayList<HomeModel.Cuisine> = ArrayList()
                        // Each server item becomes one HomeModel.Cuisine with only id, name and
                        // image copied, so three items produce three grid cells.
                        list?.forEach {
                            cuisineList.add(
                                HomeModel.Cuisine().apply {
                                    id = it.id
                                    name = it.name
                                    image = it.image
                                }
                            )
                        }
                        resAdapter?.addAll(cuisineList)

                    }
                    is ApiResult.ApiError -> {
                        getLifecycleActivity()?.let {
                            AlertUtil.showAlert(
                                it,
                                apiResult.error.message
                            )
                        }
                    }
                    is ApiResult.Error -> {
                        // Only logged: the user sees no message, and the dialog is already closed.
                        val exceptionMessage = apiResult.exception
                        exceptionMessage.printStackTrace()
                    }
                }
            }
        }
    }

}
