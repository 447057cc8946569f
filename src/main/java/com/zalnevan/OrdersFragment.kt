/*
 * Shows the user's orders split into current and past lists, and rebuilds the cart from a past
 * order. The order list is fetched on every resume and whenever an EventRating is posted on the
 * EventBus. Each entry goes to one of two adapters by is_current, and section headers and a
 * no-order panel are shown or hidden to match. The past-orders repeat callback first clears the
 * server cart, then sends one add-to-cart request per item. count and api_count are shared by
 * deleteCart and updateCart, so the tray opens only once every add has succeeded.
 */
package com.zalnevan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.meldeto.CurrentOrdersAdapter
import com.meldeto.PastOrdersAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.showToast
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject
import com.galdavo.HomeTabActivity
import com.galdavo.OrderStatusActivity
import com.galdavo.R
import com.galdavo.TrackingActivity
import com.galdavo.TrayActivity
import com.models.EventRating
import com.models.OrderListModel
import com.utils.AlertUtil
import com.utils.ProgressDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrdersFragment : Fragment() {
    /**
     * Number of add-to-cart requests expected in the current reorder, taken from cart_items.size
     * in deleteCart.
     */
    var count = 0
    /**
     * Successful adds so far in the current reorder; reset to 0 before each batch and compared
     * against count after every success.
     */
    var api_count = 0
    lateinit var model: OrderListModel.Data
    lateinit var adapter: PastOrdersAdapter
    lateinit var currentAdapter: CurrentOrdersAdapter
    /**
     * Created from the activity on first access; if the fragment is detached at that moment the
     * value is null, and lazy keeps that null for later calls.
     */
    val dialog: ProgressDialog? by lazy {
        activity?.let { ProgressDialog(it) }
    }


    companion object {


        private const val SHOW_NO_ORDER = "showNoOrder"

        /**
         * Stores the showNoOrder flag in the fragment's arguments under SHOW_NO_ORDER.
         */
        @JvmStatic
        fun newInstance(showNoOrder : Boolean) =
            OrdersFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(SHOW_NO_ORDER, showNoOrder)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration lets the EventRating subscriber below refresh the list; it is undone in
        // onDestroyView, so a view made again registers again.
        EventBus.getDefault().register(this)
        view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }

        // The repeat callback receives a whole past order; deleteCart empties the cart before its
        // items are added again.
        adapter = PastOrdersAdapter(repeatOrderListner = {
            deleteCart(it)
        })

         // The first callback opens tracking and the second opens order status; both pass the
         // order_id under the "model" extra.
         currentAdapter = CurrentOrdersAdapter({
             val intent = Intent(activity as Context,TrackingActivity::class.java)
             intent.putExtra("model",it.order_id)
             startActivity(intent)
        },{
            val intent = Intent(activity as Context,OrderStatusActivity::class.java)
            intent.putExtra("model",it.order_id)
            startActivity(intent)
        })
        view.findViewById<RecyclerView>(R.id.recycle_current).adapter = currentAdapter
        view.findViewById<RecyclerView>(R.id.rcvPastOrders).adapter = adapter
      // finishAffinity also closes the activities below this one in the task, so back from
      // HomeTabActivity does not return here.
      view.findViewById<MaterialButton>(R.id.btnBrowseRest).setOnClickListener{
          startActivity(Intent(activity as Context,HomeTabActivity::class.java))
          activity?.finish()
          activity?.finishAffinity()
      }


    }

    /**
     * Pairs with the register call in onViewCreated so each new view registers exactly once;
     * EventBus throws if a subscriber is registered twice.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sends one cart item and counts successes. Example: a three-item reorder sets count to 3, and
     * only the third success opens TrayActivity with reorder=true. If one add returns status
     * false, api_count stops at 2 and only a toast is shown.
     */
    internal fun updateCart(it: OrderListModel.CartItem, restaurent_id : String) {
        // Offloaded work onto Dispatchers.IO, in the fragment's scope, so a reply after it has gone
        // is dropped
        lifecycleScope.launch(Dispatchers.IO) {

            val data = JsonObject()
            data.addProperty("user_id", context?.getPreferenceString("userId"))
            data.addProperty("restaurant_id", restaurent_id)
            data.addProperty("item_id", it.item_id)
            data.addProperty("qty", it.qty)
            data.addProperty("price", it.price)
            data.addProperty("notes", it.notes)

            // network call using retrofitFactory
            val deferredDetails = RetrofitFactory.service.addToCartAsync(data,RetrofitFactory.credentials)
            val result = safeApiCall(deferredDetails)

            // Jump back on the main thread to access UI
            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiResult.Success -> {
                        // A missing body or a status other than true counts as failure, so
                        // api_count is not advanced.
                        if (result.data?.status != true) {
                            showToast(activity as Context,result.data?.message.orEmpty())
                            return@withContext
                        }

                        api_count++

                        if(api_count == count){
                            val intent = Intent(activity as Context, TrayActivity::class.java)
                            intent.putExtra("reorder",true)
                            startActivity(intent)
                        }

                    }
                    is ApiResult.ApiError -> {
                        // context?.let skips the alert when the fragment is no longer attached.
                        context?.let { it1 -> AlertUtil.showAlert(it1,result.error?.message) }
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }

    }

    /**
     * Clears the user's server cart, then on success starts one updateCart coroutine per item. The
     * adds run concurrently and finish in any order, so the tray waits on the success count rather
     * than on the last request sent.
     */
    private fun deleteCart(it : OrderListModel.Data) {

        val data = JsonObject()
        data.addProperty("user_id", activity?.getPreferenceString("userId"))
        dialog?.show()

        // Offloaded work onto Dispatchers.IO
        CoroutineScope(Dispatchers.IO).launch {
            // network call using retrofitFactory
            val deferredDetails = RetrofitFactory.service.clearCart(data,RetrofitFactory.credentials)
            val result = safeApiCall(deferredDetails)

            // Jump back on the main thread to access UI
            withContext(Dispatchers.Main) {
                // Dismissed before the branch so every outcome hides the spinner.
                dialog?.dismiss()
                when (result) {
                    is ApiResult.Success -> {

                        // The reset must come before the loop starts any request. Otherwise a
                        // leftover value, such as 1 from an earlier two-item reorder with one
                        // failure, would make the tray open one success early.
                        api_count = 0
                        // An empty cart_items gives count 0 and sends no request. Since api_count
                        // is compared only after an increment, the tray then never opens.
                        count = it.cart_items.size
                        for(data1 in it.cart_items){
                            updateCart(data1,it.restaurant_details.id)
                        }
                    }
                    is ApiResult.ApiError -> {
                        activity?.let { it1 -> AlertUtil.showAlert(it1,result.error?.message) }
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }

    }



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // onViewCreated and getOrderList look up their views by id in this layout.
        return inflater.inflate(R.layout.fragment_orders, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Passing null marks this as a visible load, so the progress dialog is shown.
        view?.getOrderList(null)
    }

    /**
     * Declared on View so findViewById resolves against the fragment's root view. A null event
     * means a user-visible load with the dialog, while an EventRating means a silent refresh.
     */
    fun View.getOrderList(event: EventRating?) {
        if(event==null)activity!!.runOnUiThread {
            dialog?.show()
        }

        // A new scope is created on each call and is not tied to the lifecycle; the Deferred
        // returned by async is never awaited.
        CoroutineScope(Dispatchers.Main).async {

            val data = JsonObject()
            data.addProperty("user_id", context?.getPreferenceString("userId"))
            // network call to get data using retrofitFactory
            val deferredDetails = RetrofitFactory.service.orderListAsync(data,RetrofitFactory.credentials)
            val result = safeApiCall(deferredDetails)

            withContext(Dispatchers.Main) {
                if(event==null)activity!!.runOnUiThread {
                    dialog?.dismiss()
                }



                when (result) {
                    is ApiResult.Success -> {
                        result.data?.data?.let {
                            try {

                                // Only is_current == 1 counts as current; 0 and any other value go
                                // to past orders.
                                val currentOrder = ArrayList<OrderListModel.Data>()
                                val pastOrder = ArrayList<OrderListModel.Data>()
                                it.forEach { data1: OrderListModel.Data ->
                                    if (data1.is_current == 1) {
                                        currentOrder.add(data1)
                                    } else {
                                        pastOrder.add(data1);
                                    }
                                }

                                // An empty section hides both its header and its list.
                                if (currentOrder.isNotEmpty()) {
                                    currentAdapter.addAll(currentOrder)
                                    findViewById<TextView>(R.id.current_order).visibility = View.VISIBLE
                                    findViewById<RecyclerView>(R.id.recycle_current).visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView>(R.id.current_order).visibility = View.GONE
                                    findViewById<RecyclerView>(R.id.recycle_current).visibility = View.GONE
                                }

                                if (pastOrder.isNotEmpty()) {
                                    adapter.addAll(pastOrder)

                                    findViewById<TextView>(R.id.labelPastOrders).visibility = View.VISIBLE
                                    findViewById<RecyclerView>(R.id.rcvPastOrders).visibility = View.VISIBLE

                                } else {
                                    findViewById<TextView>(R.id.labelPastOrders).visibility = View.GONE
                                    findViewById<RecyclerView>(R.id.rcvPastOrders).visibility = View.GONE
                                }
                                // Any non-null list hides the no-order panel. With an empty list,
                                // both sections and the panel all end up hidden.
                                findViewById<ConstraintLayout>(R.id.layoutNoOrder).

                                    visibility  = View.GONE

                            } catch (e: Exception) {
                            }
                        }?: kotlin.run {
                            // A null data list is treated as no orders: the panel is shown and
                            // both sections are hidden.
                            try {

                                findViewById<ConstraintLayout>(R.id.layoutNoOrder).

                                    visibility  = View.VISIBLE
                                findViewById<TextView>(R.id.labelPastOrders).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.rcvPastOrders).visibility = View.GONE

                                findViewById<RecyclerView>(R.id.recycle_current).visibility = View.GONE
                                findViewById<TextView>(R.id.current_order).visibility = View.GONE

                            } catch (e: Exception) {
                            }
                        }

                    }
                    is ApiResult.ApiError -> {
                        // A server-reported error shows the same no-orders state as a null list.
                        try {

                            findViewById<ConstraintLayout>(R.id.layoutNoOrder).

                                visibility  = View.VISIBLE
                            findViewById<TextView>(R.id.labelPastOrders).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.rcvPastOrders).visibility = View.GONE

                            findViewById<RecyclerView>(R.id.recycle_current).visibility = View.GONE
                            findViewById<TextView>(R.id.current_order).visibility = View.GONE

                        } catch (e: Exception) {
                        }
                    }
                    is ApiResult.Error -> {
                        // A transport failure is only logged, and the views keep whatever state
                        // they had before.
                        result.exception.printStackTrace()
                    }
                }
            }
        }

    }

    /**
     * Handles posted EventRating events; the event is passed on so the reload runs without the
     * progress dialog.
     */
    @Subscribe
    fun getOrderList(event: EventRating) {
       view?.getOrderList(event)
    }


}
