/*
 * Hosts a bottom bubble navigation bar over a single fragment container. Choosing a tab replaces
 * the container's fragment and clears the back stack, while EventBus events (RestaurantClickEvent,
 * EventFilter and plain strings) push detail fragments on top with back-stack entries. On creation
 * it registers with EventBus and fetches a Firebase instance ID token, which it sends to the
 * server with the device id and app version. It also requests one location fix when no address is
 * saved, briefly shows the saved address, and checks remote config for a forced update. The
 * EventBus registration and location updates are both released in onDestroy.
 */
package com.galdavo

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.removePreference
import com.eldevio.safeApiCall
import com.eldevio.setTransWhiteStatusBar
import com.eldevio.setTransparentStatusBar
import com.zalnevan.AccountFragment
import com.zalnevan.HomeFragment
import com.zalnevan.MenuFragment
import com.zalnevan.OffersFragment
import com.zalnevan.OrdersFragment
import com.zalnevan.RestaurantInfoFragment
import com.zalnevan.SearchBarFragment
import com.zalnevan.SearchFragment
import com.zalnevan.SearchMapFragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.JsonObject
import com.models.EventFilter
import com.models.RestaurantClickEvent
import com.thebrownarrow.permissionhelper.ActivityManagePermission
import com.utils.Utils

import kotlinx.android.synthetic.main.activity_home_tab.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomeTabActivity : ActivityManagePermission() {
    /**
     * Set by the first back press on HomeFragment and cleared 2000 ms later, so only a second
     * press inside that window exits.
     */
    private var doubleBackToExitPressedOnce = false
    var locationRequest: LocationRequest? = null
    var locationCallback: LocationCallback? = null
    /**
     * Assigned only inside the location callback, so it stays uninitialized until a fix arrives.
     */
    lateinit var currentLocation:Location
    /**
     * When true, choosing the search tab removes the "searched" preference. addFilter sets it
     * false so the next search selection keeps that preference, and that selection sets it back to
     * true.
     */
    var clearSharedpref = true
    var mFusedLocationClient: FusedLocationProviderClient? = null

    var firstTime = false
     var token = ""
    var device_id = ""
    var force_update = ""
    var android_version = ""
    /**
     * Passed to OrdersFragment.newInstance when the orders tab is chosen.
     */
    private var showNoOrders = false
    /**
     * Taken from the "position" intent extra. A value of 2 opens the tab at index 2, and any other
     * value, including the default 0, opens HomeFragment directly.
     */
    var position = 0
    var address = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_tab)
        setTransparentStatusBar(this)
        EventBus.getDefault().register(this)
        // The ANDROID_ID value is sent as device_id in setDeviceToken.
        device_id =
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // The token arrives asynchronously. On failure the listener returns without sending
        // anything; on success it stores the token and calls setDeviceToken. A null result becomes
        // the string "null" through toString().
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }

                // Get new Instance ID token
                val result = task.result
                val token: String? = if (result != null) result.token else null
                this.token = token.toString()
                setDeviceToken()
            })
        callNavigation()
        // Location is requested only when no address is saved and location is enabled.
        if (getPreferenceString(this,"address") == null || getPreferenceString(this,"address")!!.isEmpty()) {
            if(Utils().isLocationEnabled(this))
            getLatLong()
        }
        try {
            // Opening from a share posts a RestaurantInfo event for the shared id; addFragment
            // receives it because registration happened above. A null extra becomes an empty id.
            if (this.intent.hasExtra("share")) {
                EventBus.getDefault()
                    .post(RestaurantClickEvent(this.intent.getStringExtra("share") ?: "", "RestaurantInfo"))
            }
        } catch (e: Exception) {
        }
        // Shows the saved address in place of the container for 3000 ms, then swaps the two views
        // back.
        if (getPreferenceString(this,"address")!!.isNotEmpty()) {
            txtLocation.text = getPreferenceString(this,"address")
            rlAddressView.visibility = View.VISIBLE
            container.visibility = View.GONE
            Handler(Looper.getMainLooper()).postDelayed({
                container.visibility = View.VISIBLE
                rlAddressView.visibility = View.GONE
            }, 3000)
        }
        checkforUpdate()

    }

    fun callNavigation() {
        // Maps bubble ids to tab fragments; each goes through setFragment, which also empties the
        // back stack.
        navView.addBubbleListener { id ->
            when (id) {
                R.id.navigation_home -> {
                    setFragment(HomeFragment())
                }
                R.id.navigation_account -> {
                    setFragment(AccountFragment())

                }
                R.id.navigation_orders -> {
                    setFragment(OrdersFragment.newInstance(showNoOrders))
                }
                R.id.navigation_search -> {
                    if(clearSharedpref) {
                        removePreference(this, "searched")
                    }
                    clearSharedpref = true
                    setFragment(SearchFragment())
                }
            }
        }
        // The extra is read only when present, so without it position keeps its initial 0.
        if (intent.hasExtra("position")){
            position= intent.getIntExtra("position",2)
        }
        if(position==2){
            navView.setSelected(2,true)
        }else{
            setFragment(HomeFragment())
        }

    }
    /**
     * Builds a high-accuracy request with 10-second intervals and numUpdates = 1, so delivery
     * stops after one result. The callback keeps the last non-null location of that batch.
     */
    private fun getLatLong() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationRequest = LocationRequest.create()
        locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest!!.interval = 10000L
        locationRequest!!.fastestInterval = 10000L
        locationRequest!!.numUpdates = 1
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult == null) {
                    Log.e("is blank", "blank")
                    return
                }
                for (location in locationResult.locations) {
                    if (location != null) {
                            currentLocation = location

                    }
                }
            }
        }
        try {
            // A SecurityException, thrown when location permission is missing, is swallowed, so no
            // fix is taken.
            mFusedLocationClient!!.requestLocationUpdates(locationRequest, locationCallback, null)
        } catch (e : SecurityException){
        }
    }
    var searched_text = ""
    /**
     * Chooses the pushed fragment and status bar style from the event type. MenuFragment gets the
     * white variant and every other branch the transparent one. NearByRes, FeaturedRes, TopRes and
     * NonRes all open RestaurantFragment with the restaurant id, OfferRes passes the offer
     * instead, and unknown types do nothing.
     */
    @Subscribe
    fun addFragment(restaurant: RestaurantClickEvent) {
        if (restaurant.type == "RestMenu") {
            setTransWhiteStatusBar(this)
            addFragment(MenuFragment.newInstance(restaurant.restaurantId, restaurant.index))
        } else if (restaurant.type == "RestaurantInfo") {
            setTransparentStatusBar(this)
            addFragment(RestaurantInfoFragment.newInstance(restaurant.restaurantId, restaurant.index))
        } else if (restaurant.type == "NearByRes") {
            setTransparentStatusBar(this)
            addFragment(RestaurantFragment.newInstance("", restaurant.restaurantId))
        } else if (restaurant.type == "FeaturedRes") {
            setTransparentStatusBar(this)
            addFragment(RestaurantFragment.newInstance("", restaurant.restaurantId))
        } else if (restaurant.type == "TopRes") {
            setTransparentStatusBar(this)
            addFragment(RestaurantFragment.newInstance("", restaurant.restaurantId))
        } else if (restaurant.type == "NonRes") {
            setTransparentStatusBar(this)
            addFragment(RestaurantFragment.newInstance("", restaurant.restaurantId))
        } else if (restaurant.type == "OfferRes") {
            setTransparentStatusBar(this)
            addFragment(RestaurantFragment.newInstance("", "OfferRes",restaurant.offer))
        } else if (restaurant.type == "DishList") {
            setTransparentStatusBar(this)
            addFragment(DishesFragment.newInstance(restaurant.restaurantId))
        } else if (restaurant.type == "SearchMap") {
            setTransparentStatusBar(this)
            addFragment(SearchMapFragment.newInstance(restaurant.restaurantId))
        }
    }
    /**
     * Stores the search text, keeps the "searched" preference for the next search selection, and
     * selects the tab at index 1.
     */
    @Subscribe
    fun addFilter(model: EventFilter){
        searched_text = model.string
        clearSharedpref =  false
        navView.setSelected(1,true)
    }

    /**
     * "Order_WithOrders" selects the tab at index 2 with showNoOrders false, the listed names push
     * their list fragments, and any other string is ignored.
     */
    @Subscribe
    fun addFragment(string: String) {
        if (string == "Order_WithOrders") {
            showNoOrders = false
            navView.setSelected(2,true)
            showNoOrders = false

        }else if (string == "CuisineAll") {
            addFragment(CuisineFragment())
        }else if (string == "OfferAll") {
            addFragment(OffersFragment())
        }else if (string == "SearchBar") {
            addFragment(SearchBarFragment())
        } else if (string == "SearchMap") {
            addFragment(SearchMapFragment())
        }else if (string =="FeaturedDishAll"){
            addFragment(FeaturedDishFragment())
        }
    }

    override fun onBackPressed() {

        // Back handling runs in this order: the double-press exit on HomeFragment, then popping
        // pushed fragments, then returning to the tab at index 0.
        val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is HomeFragment) {
            if (doubleBackToExitPressedOnce) {
                // Sends the user to the launcher and finishes every activity in this task.
                val startMain = Intent(Intent.ACTION_MAIN)
                startMain.addCategory(Intent.CATEGORY_HOME)
                startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(startMain)
                finishAffinity()
                return
            }
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, getString(R.string.press_back_message), Toast.LENGTH_SHORT).show()
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        } else if (supportFragmentManager.backStackEntryCount > 0) {
            Log.e("Check", "Check")
            // Before popping, the status bar style is switched to suit the screen below: leaving
            // MenuFragment restores transparent and leaving RestaurantInfoFragment sets white.
            // SearchBarFragment is popped twice, removing it and the entry beneath it.
            val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment is MenuFragment) {
                setTransparentStatusBar(this)
            } else if(fragment is RestaurantInfoFragment) {
                setTransWhiteStatusBar(this)
            } else if(fragment is SearchBarFragment){
                supportFragmentManager.popBackStack()
            }
            supportFragmentManager.popBackStack()
        } else {
            // With no pushed fragments and no HomeFragment showing, back returns to the tab at
            // index 0 instead of exiting.
            Log.e("else", "else")
            navView.setSelected(0,true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // mFusedLocationClient is null when getLatLong never ran; the resulting exception is
        // caught so EventBus unregistering still happens.
        try {
        mFusedLocationClient!!.removeLocationUpdates(locationCallback) } catch (e: Exception) {}
        EventBus.getDefault().unregister(this)
    }

    private fun setFragment(fragment: Fragment) {
        setTransparentStatusBar(this)
        // Replaces the container's fragment, then pops the whole back stack immediately so no
        // pushed detail fragment stays above the new tab. commitAllowingStateLoss lets the commit
        // run even after state has been saved.
        supportFragmentManager.beginTransaction().replace(container.id, fragment).commitAllowingStateLoss()
        while (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        }
    }

    private fun addFragment(fragment: Fragment) {
        // Posting defers the transaction until the current event handling finishes. The fragment
        // is added on top with a back-stack entry, so onBackPressed can pop it.
        Handler().post {
            supportFragmentManager.beginTransaction().add(container.id, fragment).addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }
    /**
     * Sends the user id, device id, token and version name through Retrofit on the IO dispatcher.
     * Results return to Main; only ApiResult.Error has an effect, printing its stack trace.
     */
    private fun setDeviceToken() {
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        val version = pInfo.versionName
        val token = JsonObject()
        token.addProperty("user_id", getPreferenceString(this, "userId"))
        token.addProperty("device_id", device_id)
        token.addProperty("device_token", this.token)
        token.addProperty("app_version", version)
        CoroutineScope(Dispatchers.IO).launch {
            val deferredAsync = RetrofitFactory.service.updateToken(token, RetrofitFactory.credentials)
            val result = safeApiCall(deferredAsync)
            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiResult.Success -> {
                    }
                    is ApiResult.ApiError -> {
                    }
                    is ApiResult.Error -> {
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }

    private fun checkforUpdate(){
        // A minimum fetch interval of 0 and fetch(0) make each launch fetch fresh values, with
        // defaults taken from the XML resource.
        val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configuration = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build()
        firebaseRemoteConfig.setConfigSettingsAsync(configuration)
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        firebaseRemoteConfig.fetch(0)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // After a successful fetch, values are activated and the two keys are read.
                    // Example: force_update "1", android_version "25" and an installed version
                    // code of 24 show the dialog, while force_update "0" shows nothing.
                    firebaseRemoteConfig.activate()
                    val updated: Void? = task.result
                    try {
                        force_update = firebaseRemoteConfig.getString("force_update_ca")
                        android_version = firebaseRemoteConfig.getString("android_version_ca")
                        Log.e("force_update",force_update)
                        Log.e("android_version",android_version)
                        val pInfo = packageManager.getPackageInfo(packageName, 0)
                        // On API 28 and above the long version code is truncated to Int; older
                        // versions use versionCode.
                        val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pInfo.longVersionCode.toInt() else pInfo.versionCode
                        if(force_update.toInt() ==1){
                            if (android_version.toInt()>currentVersionCode) {
                                showUpdateDialog()
                            }

                        }



                    }catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }else{
                    // On failure, a failure listener is attached to the already-completed task,
                    // and it prints the exception.
                    task .addOnFailureListener { e: Exception ->
                        e.printStackTrace()
                    }
                }
            }
    }


    /**
     * The dialog cannot be cancelled and has only an Update button. That button opens the store
     * via the market scheme and falls back to the web URL when no activity handles market links.
     */
    private fun showUpdateDialog() {

        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Update Available")
        alertDialog.setMessage("A new version of app is available. " +
                "Please update latest version now.")
        alertDialog.setPositiveButton("Update") { dialog, pID ->
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
            dialog.dismiss()
        }

        alertDialog.setCancelable(false)

        alertDialog.show()


    }
    /**
     * Pushes MenuFragment for the given restaurant id with index "0".
     */
    fun addFrag(id:String){
        addFragment(MenuFragment.newInstance(id,"0"))
    }
}
