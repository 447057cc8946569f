/*
 * Shows one restaurant's screen from network data: header details, a pager of menu categories,
 * featured dishes, a favourite toggle and a cart summary bar. onResume runs getCartList, which
 * fills the cart badge and totals, stores the cart's restaurant id and mirrors the cart lines into
 * SharedPreference. It then falls into getRestDetailsAndMenu, which loads details and then menu in
 * one background coroutine and binds them on the main thread. The two loads share check_total and
 * minimum_value, so whichever finishes last decides whether the bottom cart card shows. EventBus
 * events start the same reloads, and only while the view exists.
 */
package com.zalnevan

import androidx.lifecycle.lifecycleScope
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.meldeto.FeaturedProductsAdapter
import com.meldeto.ItemsPagerAdapter
import com.meldeto.MenuFoodTypeAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.removePreference
import com.eldevio.safeApiCall
import com.eldevio.setPreference
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.galdavo.HomeTabActivity
import com.galdavo.R
import com.galdavo.TrayActivity
import com.galdavo.ViewAllFeatureDishesActivity
import com.models.CartModel
import com.models.EventCartModel
import com.models.RestaurantClickEvent
import com.models.RestaurantDetailModel
import com.models.RestaurantMenuModel
import com.models.ResturantRefresh
import com.models.ResturantRefreshDetail
import com.utils.AlertUtil
import com.utils.GlideApp
import com.utils.ProgressDialog
import com.utils.SharedPreference
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Create it through newInstance so the restaurant id and index arguments are present; without them
 * restaurantId and index_intent fall back to empty strings.
 */
class MenuFragment : Fragment() {

    /**
     * Set only when a menu load succeeds. getCartList reads it with !!, and any access before then
     * throws there and is caught, which starts a full reload.
     */
    lateinit var adapter: ItemsPagerAdapter
    /**
     * Read from the arguments in onViewCreated and sent with every detail, menu and favourite
     * request. It is also stamped on each cart line saved locally.
     */
    var restaurantId = ""
    /**
     * Sum of the cart line prices from the last successful cart load. It stays 0.0 until then, so
     * a details load that finishes first hides the bottom card for any minimum of zero or more.
     */
    var check_total = 0.0
    /**
     * Restaurant id taken from the details response and handed to the pager adapter.
     */
    var cartRestaurantId = ""
    /**
     * Assigned only on a successful details response. The navigation button reads it inside a try,
     * so a tap before then does nothing.
     */
    lateinit var details: RestaurantDetailModel.Data


    var previous_page = 0
    /**
     * Pager page saved just before the tray opens, so the next menu load returns to it. The value
     * 0 means the page of the requested item is used instead.
     */
    var current_item = 0

    /**
     * The like toggle item, looked up after the toolbar menu is inflated. Its icon shows the
     * favourite state.
     */
    lateinit var menu: MenuItem
    /**
     * The cart item. getCartList writes the quantity into its action view, so that view must
     * contain count_txt and badgetvMail.
     */
    lateinit var option_cart: MenuItem
    var boolean = true

    /**
     * Holds the most recent cart-load job; each getCartList call replaces it.
     */
    lateinit var coroutine_is_running: Job
    /**
     * Item id the screen should open on. It is matched against menu item ids to choose the
     * starting page and the position passed to the pager adapter.
     */
    var index_intent = "";
    /**
     * Featured items from the last menu load, passed to the view-all screen. It stays empty until
     * a load finds some.
     */
    var featured: ArrayList<RestaurantMenuModel.CatData> = arrayListOf()
    var available_status = ""
    /**
     * Kept as the raw string from the details response. While it equals "0", getCartList leaves
     * the cart bar visibility as it is.
     */
    var minimum_value = "0"
    var updateCart: Boolean = true

    companion object {
        @JvmStatic
        fun newInstance(restaurantId: String, index: String = "0") =
            MenuFragment().apply {
                // Both values are stored as strings. The index defaults to "0", which is not
                // empty, so a menu load plays the header transition even when no item was asked
                // for, and it matches only an item whose id is exactly "0".
                val args = Bundle()
                args.putString(RESTAURANT_ID, restaurantId)
                args.putString(INDEX, index)
                arguments = args
            }

        private const val RESTAURANT_ID = "restaurantId"
        private const val INDEX = "index"
    }

    /**
     * Created on first access and kept for the fragment's life, so items added across reloads go
     * into the same adapter.
     */
    val productsAdapter by lazy {
        FeaturedProductsAdapter()
    }

    val foodTypesAdapter by lazy {
        MenuFoodTypeAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Clears the stored cart restaurant id; a successful cart load in getCartList writes it
        // again.
        activity?.removePreference("cart_res")
        // Registration is per view and onDestroyView unregisters, so the subscriber methods run
        // only between the two.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)
        // Kept hidden until the first details and menu load finishes; that load makes it visible
        // again whatever the result.
        view.findViewById<MotionLayout>(R.id.layoutMotion).visibility = View.INVISIBLE

        restaurantId = arguments?.getString(RESTAURANT_ID) ?: ""
        index_intent = arguments?.getString(INDEX) ?: ""


        view.findViewById<MaterialButton>(R.id.btnViewTray).setOnClickListener {
            // Remembers the current page so the reload after returning from the tray can restore
            // it.
            current_item = view.findViewById<ViewPager>(R.id.menuPager).currentItem
            startActivity(Intent(view.context, TrayActivity::class.java))
        }

        view.findViewById<AppCompatImageView>(R.id.btnRestInfo).setOnClickListener {
            // Passes the info request, with this restaurant's id, to whoever subscribes to
            // RestaurantClickEvent.
            EventBus.getDefault().post(RestaurantClickEvent(restaurantId, "RestaurantInfo"))
        }

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        view.findViewById<AppCompatImageView>(R.id.btnNavigation).setOnClickListener {
            try {


                // The cast throws if the host is some other activity, and the catch below then
                // skips navigation.
                var callbackActivity: HomeTabActivity = activity as HomeTabActivity

                // Builds a maps directions URL that runs from the stored user coordinates to the
                // restaurant's. Reading details before the first successful load throws and is
                // caught, as is the exception when no app handles the view intent.
                var uri = "http://maps.google.com/maps?saddr=" + activity!!.getPreferenceString(
                    "latitude"
                ) + "," + activity!!.getPreferenceString("longitude") + "&daddr=" + details.latitude + "," + details.longitude


                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(uri)
                    )
                )
            } catch (e: Exception) {

            }
        }

        view.findViewById<RecyclerView>(R.id.rcvFeaturedProducts).adapter = productsAdapter
        view.findViewById<RecyclerView>(R.id.rcvFoodTypes).adapter = foodTypesAdapter
        // The options must be inflated before the findItem lookups below; otherwise findItem
        // returns null for both items.
        view.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.restaurant_menu_options)
        view.findViewById<Toolbar>(R.id.toolbar)
            .setOnMenuItemClickListener { item ->

                if (item.itemId == R.id.option_like) {
                    setFavApi()
                } else if (item.itemId == R.id.option_cart) {
                    current_item = view.findViewById<ViewPager>(R.id.menuPager).currentItem
                    startActivity(Intent(view.context, TrayActivity::class.java))
                }
                // Returning false leaves the click marked as not consumed.
                return@setOnMenuItemClickListener false
            }

        menu = view.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.option_like)
        option_cart = view.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.option_cart)
        // The item's own listener is consulted before the toolbar's and returns true, so cart
        // clicks are handled here.
        option_cart.setOnMenuItemClickListener {
            current_item = view.findViewById<ViewPager>(R.id.menuPager).currentItem
            startActivity(Intent(view.context, TrayActivity::class.java))
            return@setOnMenuItemClickListener true

        }
        view.findViewById<MaterialButton>(R.id.btnViewAll).setOnClickListener {

            // featured is filled by the menu load, so before then the view-all screen receives an
            // empty list.
            var viewAll_intend = Intent(activity, ViewAllFeatureDishesActivity::class.java)
            viewAll_intend.putExtra("list", featured)
            startActivity(viewAll_intend)

        }
    }

    fun setFavApi() {
        // In the fragment's scope, so a reply after it has gone is dropped.
        lifecycleScope.launch(Dispatchers.IO) {
            // The customer id comes from stored preferences. activity!! throws if the fragment is
            // detached when this line runs.
            var input = JsonObject()
            input.addProperty("customer_id", activity!!.getPreferenceString("userId"))
            input.addProperty("restaurant_id", restaurantId)
            val call = RetrofitFactory.service.addFav(input, RetrofitFactory.credentials)
            // safeApiCall turns the call into one of three results: success, an error reported by
            // the API, or a thrown exception.
            when (val result = call.safeApiCall()) {

                is ApiResult.Success -> withContext(Dispatchers.Main) {
                    // Tells ResturantRefresh subscribers to refresh before the icon here is
                    // updated.
                    EventBus.getDefault().post(ResturantRefresh())

                    // Here is_favorite is compared with the integer 1, while the details load
                    // compares its field with the string "1". Any other value shows the grey icon.
                    if (result.data?.is_favorite == 1) {
                        menu.setIcon(R.drawable.btn_favorite_orange)
                        // Asks the host activity to rebuild its options menu after the icon
                        // change.
                        activity?.invalidateOptionsMenu()

                    } else {
                        menu.setIcon(R.drawable.btn_favorite_grey)
                        activity?.invalidateOptionsMenu()

                    }
                }
                is ApiResult.ApiError -> withContext(Dispatchers.Main) {

                    // The alert needs an attached activity and is skipped without one.
                    activity?.let { AlertUtil.showAlert(it, result.error.message) }


                }
                is ApiResult.Error -> withContext(Dispatchers.Main) {
                    result.exception.printStackTrace()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Passes a null event, so getCartList ends in its catch branch and reloads details and
        // menu after the cart. Each resume therefore refreshes both.
        view?.let { getCartList(it, null) }
    }

    @Subscribe
    fun getRestDetailsAndMenu(model: ResturantRefreshDetail) {
        // EventBus delivers on the posting thread by default. The call is skipped while there is
        // no view.
        view?.let { getRestDetailsAndMenu(it, model) }
    }

    /**
     * Fetches details and then the menu on the IO dispatcher, then binds both on the main thread.
     * The menu result is looked at only when the details call succeeds. The model argument is not
     * read.
     */
    fun getRestDetailsAndMenu(view: View, model: ResturantRefreshDetail?) {

        // No dialog is made when the fragment is detached. If showing it throws, the exception is
        // ignored and loading still goes ahead.
        var progress = activity?.let { ProgressDialog(it) }
        try {
            progress?.show()
        } catch (e: Exception) {

        }

        CoroutineScope(Dispatchers.IO).launch {
            // One request body serves both calls: the user id, the restaurant id and the stored
            // user coordinates.
            var jsonObject = JsonObject()
            jsonObject.addProperty("user_id", view.context?.getPreferenceString("userId"))
            jsonObject.addProperty("restaurant_id", restaurantId)
            jsonObject.addProperty(
                "user_latitude",
                activity?.getPreferenceString("latitude")
            )
            jsonObject.addProperty(
                "user_longitude",
                activity?.getPreferenceString("longitude")
            )

            var call = RetrofitFactory.service
                .getRestaurantDetailsAsync(jsonObject, RetrofitFactory.credentials)
            // The two calls run in sequence, so the menu request starts only after the details
            // reply arrives.
            val detailsResult = call.safeApiCall()

            var call2 = RetrofitFactory.service
                .getRestaurantMenuAsync(jsonObject, RetrofitFactory.credentials)
            val menuResult = call2.safeApiCall()


            withContext(Dispatchers.Main) {
                when (val awaitCall = detailsResult) {
                    is ApiResult.Success -> {

                        // A success that carries no data falls back to an empty Data, so the
                        // bindings below still run.
                        details = awaitCall.data?.data ?: RestaurantDetailModel.Data()
                        try {
                            view.findViewById<TextView>(R.id.txtOpeningHrs).text =
                                details.availability_status
                        } catch (e: Exception) {

                        }
                        available_status = details.available_status

                        cartRestaurantId = details.id
                        view.findViewById<TextView>(R.id.txtDistance).text = details.awayFromMe
                        view.findViewById<TextView>(R.id.txtRestName).text = details.name
                        view.findViewById<Toolbar>(R.id.toolbar).title = details.name
                        view.context?.let {
                            view.findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(
                                ContextCompat.getColor(
                                    it,
                                    R.color.white
                                )
                            )
                        }
                        // Stored for other screens and copied into minimum_value so getCartList
                        // can repeat the threshold check later.
                        activity?.setPreference("minimum_order", details.minimumOrderValue)
                        activity?.setPreference("available_status", available_status)
                        minimum_value = details.minimumOrderValue
                        view.findViewById<TextView>(R.id.txt_min_value).text =
                            details.minimumOrderValue
                        try {
                            // The card shows only when the cart total is strictly above the
                            // minimum. A total of 10.0 with minimum "10" hides it, and 10.5 shows
                            // it. A minimum that does not parse as a number throws and leaves the
                            // visibility unchanged.
                            if (check_total > details.minimumOrderValue.toDouble()) {
                                view.findViewById<MaterialCardView>(R.id.bottomCard).visibility =
                                    View.VISIBLE
                                view.findViewById<ConstraintLayout>(R.id.layout_constrint).visibility =
                                    View.VISIBLE


                            } else {
                                view.findViewById<MaterialCardView>(R.id.bottomCard).visibility =
                                    View.GONE
                                view.findViewById<ConstraintLayout>(R.id.layout_constrint).visibility =
                                    View.GONE

                            }
                        } catch (e: java.lang.Exception) {

                        }
                        view.findViewById<TextView>(R.id.txtAddress).text = details.address
                        view.findViewById<TextView>(R.id.txtRating).text = details.ratings
                        view.findViewById<TextView>(R.id.txtRatingCounts).text =
                            " (" + details.ratingCount + ")"
                        view.findViewById<TextView>(R.id.txtCost).text = details.costForTwo
                        view.findViewById<TextView>(R.id.txtDuration).text = details.avgEstDeliveryTime

                        // Adds to the same lazily made adapter on every successful load.
                        if (!details.dietaryType.isNullOrEmpty()) {
                            foodTypesAdapter.addAll(details.dietaryType)
                        }

                        // Here is_favorite is checked as the string "1".
                        if (details.is_favorite == "1") {
                            menu.setIcon(R.drawable.btn_favorite_orange)
                            activity?.invalidateOptionsMenu()

                        } else {
                            menu.setIcon(R.drawable.btn_favorite_grey)
                            activity?.invalidateOptionsMenu()

                        }

                        // Image loading errors are ignored, so the text bindings and menu handling
                        // below still run.
                        try {
                            GlideApp.with(view.findViewById<AppCompatImageView>(R.id.imgRestBg))
                                .load(details.bannerImage)
                                .into(view.findViewById<AppCompatImageView>(R.id.imgRestBg))
                            GlideApp.with(view.findViewById<AppCompatImageView>(R.id.imgRestLogo))
                                .load(details.logoImage)
                                .into(view.findViewById<AppCompatImageView>(R.id.imgRestLogo))
                        } catch (e: java.lang.Exception) {

                        }

                        when (val menuCall = menuResult) {
                            is ApiResult.Success -> {

                                // A success that carries no menu data gives an empty page list.
                                var data = menuCall.data?.data ?: arrayListOf()
                                var index_ = 0
                                var item_id = 0
                                // find the category page and item position of the requested item
                                try {
                                    // Scans every category, and later matches overwrite earlier
                                    // ones, so the last match wins. For example, a match in
                                    // category 2 at position 3 gives index_ 2 and item_id 3; with
                                    // no match both stay 0. An exception inside a category stops
                                    // the scan with whatever was found so far.
                                    for (i in 0 until data.size) {
                                        try {
                                            for (i_ in 0 until data[i].catData.size) {
                                                if (data[i].catData[i_].itemId == index_intent) {
                                                    index_ = i
                                                    item_id = i_
                                                }
                                            }

                                        } catch (s: java.lang.Exception) {
                                            break
                                        }
                                    }
                                } catch (e: java.lang.Exception) {

                                }

                                // Runs the header transition whenever an index was supplied,
                                // whether or not it matched an item.
                                if (index_intent.isNotEmpty()) {
                                    view.findViewById<MotionLayout>(R.id.layoutMotion).transitionToEnd()
                                }

                                try {

                                    // A new adapter is built on each load with the item position
                                    // as a string. setupWithViewPager then makes the tabs follow
                                    // the pager pages.
                                    adapter = ItemsPagerAdapter(
                                        childFragmentManager,
                                        data,
                                        restaurantId,
                                        item_id.toString(),
                                        cartRestaurantId
                                    )
                                    view.findViewById<ViewPager>(R.id.menuPager).adapter = adapter
                                    view.findViewById<TabLayout>(R.id.tabMenuCategories)
                                        .setupWithViewPager(view.findViewById<ViewPager>(R.id.menuPager))
                                } catch (e: java.lang.Exception) {

                                }

                                try {

                                    // Only the first featured group is used.
                                    var featuredList = menuCall.data?.featured ?: arrayListOf()
                                    // Reading index 0 throws on an empty featured list, and the
                                    // outer catch then hides the featured section.
                                    featuredList[0].catData.size
                                    if (!featuredList[0].catData.isNullOrEmpty()) {
                                        featured = featuredList[0].catData

                                        view.findViewById<LinearLayout>(R.id.layoutFeaturedProducts).visibility =
                                            View.VISIBLE
                                        view.findViewById<RecyclerView>(R.id.rcvFeaturedProducts).visibility =
                                            View.VISIBLE


                                        try {
                                            // If adding fails, the section is hidden again and the
                                            // stack trace is printed.
                                            productsAdapter.addAll(featuredList[0].catData)
                                        } catch (e: Exception) {

                                            view.findViewById<LinearLayout>(R.id.layoutFeaturedProducts).visibility =
                                                View.GONE
                                            view.findViewById<RecyclerView>(R.id.rcvFeaturedProducts).visibility =
                                                View.GONE

                                            e.printStackTrace()

                                        }
                                    } else {
                                        view.findViewById<LinearLayout>(R.id.layoutFeaturedProducts).visibility =
                                            View.GONE
                                        view.findViewById<RecyclerView>(R.id.rcvFeaturedProducts).visibility =
                                            View.GONE
                                    }
                                } catch (e: Exception) {

                                    view.findViewById<LinearLayout>(R.id.layoutFeaturedProducts).visibility =
                                        View.GONE
                                    view.findViewById<RecyclerView>(R.id.rcvFeaturedProducts).visibility =
                                        View.GONE

                                }

                                // A page saved before opening the tray takes priority. A value of
                                // 0 is read as nothing saved, so a saved first page also falls
                                // back to the requested item's category page.
                                if (current_item == 0) {
                                    view.findViewById<ViewPager>(R.id.menuPager).currentItem = index_
                                } else {
                                    view.findViewById<ViewPager>(R.id.menuPager).currentItem = current_item
                                }


                            }
                            is ApiResult.ApiError -> {
                                // A menu error leaves the details already bound and shows the
                                // message.
                                activity?.let { AlertUtil.showAlert(it, menuCall.error.message) }

                            }
                            is ApiResult.Error -> {
                                menuCall.exception.printStackTrace()

                            }
                        }
                    }
                    is ApiResult.ApiError -> {
                        // A details error skips the menu result entirely.
                        activity?.let { AlertUtil.showAlert(it, awaitCall.error.message) }

                    }
                    is ApiResult.Error -> {
                        awaitCall.exception.printStackTrace()

                    }
                }

                try {
                    // Revealed after every outcome, errors included.
                    view.findViewById<MotionLayout>(R.id.layoutMotion).visibility = View.VISIBLE
                } catch (e: Exception) {

                }

                // Dismissed on the main thread once binding ends, whatever the result.
                progress?.dismiss()
            }
        }
    }

    @Subscribe
    fun getCartList(model: EventCartModel) {
        // Events that arrive without a view are dropped. The event's boolean chooses between
        // redrawing the pager and a full reload.
        view?.let { getCartList(it, model) }
    }

    /**
     * Fetches the cart on the IO dispatcher and binds the badge, totals and bottom bar on the main
     * thread. It mirrors the cart lines into SharedPreference, then either redraws the existing
     * pager or reloads details and menu.
     */
    fun getCartList(view: View, model: EventCartModel?) {

        coroutine_is_running = CoroutineScope(Dispatchers.IO).launch {
            var jsonObject = JsonObject()
            jsonObject.addProperty("user_id", view.context?.getPreferenceString("userId"))
            jsonObject.addProperty(
                "user_latitude",
                activity?.getPreferenceString("latitude")
            )
            jsonObject.addProperty(
                "user_longitude",
                activity?.getPreferenceString("longitude")
            )
            val call = RetrofitFactory.service
                .getCartAsync(jsonObject, RetrofitFactory.credentials)
            val result = call.safeApiCall()
            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiResult.Success -> {
                        // Only the first cart entry is used. With no entry, an empty
                        // CartModel.Data stands in, and its restaurant id is still stored as
                        // cart_res.
                        var details = result.data?.data?.firstOrNull() ?: CartModel.Data()

                        activity?.setPreference("cart_res", details.restaurantDetails.id)
                        if (!details.cartItems.isNullOrEmpty()) {
                            var total = 0.0
                            var first_item = ""
                            var count = 0

                            var qty = 0
                            var sharedPreference = SharedPreference()
                            // The local copy is cleared first and rebuilt from the server's lines,
                            // so it matches the latest cart.
                            view.context?.let { it1 -> sharedPreference.clearSharedPreference(it1) }
                            // Example: lines with qty 2 at price "5.00" and qty 1 at price "3.50"
                            // give a badge of 3, a total of 8.50 and a count of 2. Each line's
                            // price field is added as it is. first_item ends as the name of the
                            // last line.
                            for (i in details.cartItems) {
                                first_item = i.itemName
                                qty += i.qty
                                total += i.price.toDouble()
                                count++
                                i.returant_id = restaurantId

                                // Each line is saved after being tagged with this fragment's
                                // restaurantId on the line above.
                                view.context?.let { it1 -> sharedPreference.addFavorite(it1, i) }
                            }

                            // The lookups below need count_txt and badgetvMail inside this action
                            // view.
                            val badgeLayout = option_cart.actionView
                            badgeLayout.findViewById<TextView>(R.id.count_txt).text = qty.toString()

                            // set click listener
                            val badgetvMail = badgeLayout.findViewById<FrameLayout>(R.id.badgetvMail)
                            // Set again on each load that has items; like the other tray entry
                            // points, it remembers the pager page first.
                            badgetvMail.setOnClickListener {
                                current_item = view.findViewById<ViewPager>(R.id.menuPager).currentItem
                                startActivity(Intent(view.context, TrayActivity::class.java))
                            }
                            // Formats with two fixed decimals, so 8.5 shows as 8.50.
                            var formatNumber = DecimalFormat("0.00")
                            check_total = total
                            view.findViewById<TextView>(R.id.txtAmount).text = formatNumber.format(total)
                            view.findViewById<TextView>(R.id.txtItemAdded).text =
                                count.toString() + " x Items Added"

                            // With 3 lines the texts read "<last name> and" and "2 more"; with a
                            // single line only the name shows.
                            if (count > 1) {
                                view.findViewById<TextView>(R.id.first_item).text =
                                    "$first_item and"
                                view.findViewById<TextView>(R.id.item_more).text =
                                    "${count - 1} more"
                                view.findViewById<TextView>(R.id.item_more).visibility = View.VISIBLE
                            } else {
                                view.findViewById<TextView>(R.id.first_item).text =
                                    "$first_item"
                                view.findViewById<TextView>(R.id.item_more).visibility = View.GONE
                            }


                            // Skipped while minimum_value is still "0", that is before details
                            // load or when the minimum really is "0". Otherwise the same strict
                            // comparison as in the details load applies.
                            if (minimum_value != "0") {

                                try {
                                    if (check_total > minimum_value.toDouble()) {
                                        view.findViewById<ConstraintLayout>(R.id.layout_constrint).visibility =
                                            View.VISIBLE
                                        view.findViewById<MaterialCardView>(R.id.bottomCard).visibility =
                                            View.VISIBLE
                                    } else {
                                        view.findViewById<ConstraintLayout>(R.id.layout_constrint).visibility =
                                            View.GONE
                                        view.findViewById<MaterialCardView>(R.id.bottomCard).visibility =
                                            View.GONE
                                    }


                                } catch (e: java.lang.Exception) {

                                }
                            }
                        } else {
                            // Empty cart: the badge, totals and bar are reset and the local copy
                            // is cleared.
                            val badgeLayout = option_cart.actionView
                            badgeLayout.findViewById<TextView>(R.id.count_txt).text = "0"
                            view.findViewById<ConstraintLayout>(R.id.layout_constrint).visibility =
                                View.GONE
                            view.findViewById<MaterialCardView>(R.id.bottomCard).visibility =
                                View.GONE

                            view.findViewById<TextView>(R.id.txtAmount).text =
                                "0.00"
                            view.findViewById<TextView>(R.id.txtItemAdded).text =
                                "0 Items Added"

                            view.findViewById<TextView>(R.id.first_item).visibility = View.GONE
                            view.findViewById<TextView>(R.id.item_more).visibility = View.GONE

                            var sharedPreference = SharedPreference()
                            view.context?.let { it1 -> sharedPreference.clearSharedPreference(it1) }
                        }
                    }
                    is ApiResult.ApiError -> {
                        // An API error only hides the card; the badge and totals keep their last
                        // values.
                        view.findViewById<MaterialCardView>(R.id.bottomCard).visibility = View.GONE

                    }
                    is ApiResult.Error -> {
                        view.findViewById<MaterialCardView>(R.id.bottomCard).visibility = View.GONE

                        result.exception.printStackTrace()
                    }
                }

                try {
                    Log.e("test", "try")


                    // A null model makes !! throw, as happens when called from onResume, and an
                    // unset adapter throws too. Both land in the catch, which reloads details and
                    // menu. Only an event whose boolean is true keeps the current pager and just
                    // redraws it.
                    if (model!!.boolean) {
                        adapter!!.notifyDataSetChanged()
                        view.findViewById<ViewPager>(R.id.menuPager).adapter?.notifyDataSetChanged()
                    } else {
                        getRestDetailsAndMenu(view, null)
                    }


                } catch (e: Exception) {
                    Log.e("test", "cvatche")
                    // The same full reload as the false branch, so any failure in the redraw ends
                    // in fresh details and menu.
                    getRestDetailsAndMenu(view, null)
                }
            }


        }
    }
}
