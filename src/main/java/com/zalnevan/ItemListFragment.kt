/*
 * Shows one restaurant's menu items in a list and sends each item change to the server's
 * add-to-cart call. The fragment should be built through newInstance, whose argument bundle
 * onCreateView and onViewCreated read back for the restaurant id, the menu list and a scroll
 * position. Before showing the items, onViewCreated copies quantities from the locally stored cart
 * onto them. Each change the adapter reports goes through updateCart, which posts a cart update on
 * the EventBus when the server accepts it and shows a message otherwise.
 */
package com.zalnevan

import androidx.lifecycle.lifecycleScope
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.meldeto.ItemListAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setDivider
import com.eldevio.setPreference
import com.eldevio.showToast
import com.eldevio.lifecycleActivity
import com.google.gson.JsonObject
import com.galdavo.R
import com.models.AddToCartModel
import com.models.CartModel
import com.models.EventCartModel
import com.models.RestaurantMenuModel
import com.utils.AlertUtil
import com.utils.SharedPreference
import kotlinx.android.synthetic.main.fragment_item_list.view.rcvItems
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.util.Timer

class ItemListFragment : Fragment() {

    lateinit var itemAdapter: ItemListAdapter
    /**
     * Holds the restaurant id after any successful reply, including one whose status is false, and
     * stays empty until then.
     */
    var cart_res = ""
    var restaurantId = ""
    private var timer = Timer()
    private val DELAY: Long = 800

    override fun onDestroy() {
        super.onDestroy()
        // The timer's thread ends with the fragment.
        timer.cancel()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A missing argument leaves an empty id, which updateCart then sends as restaurant_id.
        restaurantId = arguments?.getString(RESTAURANT_ID).orEmpty()
        return inflater.inflate(R.layout.fragment_item_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback receives the item the adapter reports as changed, and its alerts use the
        // context of the view passed in here.
        itemAdapter = ItemListAdapter(lifecycleActivity!!) {
            updateCart(view, it)
        }

        view.rcvItems.adapter = itemAdapter
        view.rcvItems.setDivider()
        arguments?.let {
            val cartItems = SharedPreference().getFavorites(view.context)
            // The cast throws if the bundle has no menu list, so the fragment needs arguments set
            // by newInstance.
            val docs = it.getSerializable(MENU_LIST) as ArrayList<RestaurantMenuModel.CatData>
            if (cartItems.isNullOrEmpty()) {
                itemAdapter.addAll(docs, restaurantId)

                try {
                    // The value stored under the "itemId" key is used as a list position. With the
                    // default "0" the list stays at the top, and "3" scrolls to index 3. A
                    // non-numeric value makes toInt throw, and the empty catch swallows it,
                    // leaving the list unscrolled.
                    val scrollToPosition: String = it.getString(item).orEmpty()
                    view.rcvItems!!.scrollToPosition(scrollToPosition.toInt())
                } catch (e: Exception) {
                }
            } else {
                // Carry the quantities already in the cart over to the menu items
                for (cartItem in docs) {
                    for (item in cartItems) {
                        // Items are changed in place before addAll, and those not found in the
                        // cart keep their counts. If two cart entries share an itemId, the later
                        // one wins.
                        if (cartItem.itemId == item.itemId) cartItem.itemCounts = item.qty
                    }
                }
                itemAdapter.addAll(docs, restaurantId)

                try {
                    val scrollToPosition: String = it.getString(item).orEmpty()
                    view.rcvItems!!.scrollToPosition(scrollToPosition.toInt())
                } catch (e: Exception) {
                }
            }
        }
    }

    private fun updateCart(view: View, item: RestaurantMenuModel.CatData) {
        // The request runs on the IO dispatcher, in the view's scope so that a reply after the view
        // has gone is dropped, and the result is handled on Main so that alerts and toasts touch
        // the UI on the main thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // The body carries the item's current itemCounts and price as they are when the
            // coroutine runs.
            val innerAnyData: JsonObject = JsonObject()
            innerAnyData.addProperty("user_id", view.context.getPreferenceString("userId"))
            innerAnyData.addProperty("restaurant_id", restaurantId)
            innerAnyData.addProperty("item_id", item.itemId)
            innerAnyData.addProperty("qty", item.itemCounts)
            innerAnyData.addProperty("price", item.price)

            val data = RetrofitFactory.getService()
                .addToCartAsync(innerAnyData, RetrofitFactory.credentials).safeApiCall()

            withContext(Dispatchers.Main) {
                when (data) {
                    is ApiResult.Success -> {
                        // These two steps run before the status check, so even a reply with a
                        // false status records this restaurant in the "cart_res" preference.
                        cart_res = restaurantId
                        lifecycleActivity?.setPreference("cart_res", restaurantId)
                        if (data.data?.status!!) {
                            EventBus.getDefault().post(EventCartModel(true))
                        } else {
                            lifecycleActivity?.showToast(data.data.message)
                        }
                    }
                    is ApiResult.ApiError -> {
                        // This branch shows the server's own error message, while the Error branch
                        // below shows a fixed string.
                        AlertUtil.showAlert(view.context, data.error.message)

                    }
                    is ApiResult.Error -> {
                        data.exception.printStackTrace()
                        // The user is told the dish did not reach the tray.
                        AlertUtil.showAlert(view.context, getString(R.string.no_internet))
                    }
                }
            }
        }
    }


    companion object {
        private const val MENU_LIST = "restaurantMenuList"
        private const val RESTAURANT_ID = "restaurantId"
        private const val CART_RESTAURANT_ID = "cart_restaurantId"
        /**
         * This key stores the scroll position string that onViewCreated reads.
         */
        private const val item = "itemId"

        @JvmStatic
        fun newInstance(
            menuList: ArrayList<RestaurantMenuModel.CatData>,
            restaurantId: String,
            id: String = "0",
            cart_res: String = "0"
        ) =
            ItemListFragment().apply {
                // The menu list is stored as Serializable, and id defaults to "0", which scrolls
                // the list to its first row.
                arguments = Bundle().apply {
                    putSerializable(MENU_LIST, menuList)
                    putString(RESTAURANT_ID, restaurantId)
                    putString(item, id)
                    putString(CART_RESTAURANT_ID, cart_res)
                }
            }

    }
}
