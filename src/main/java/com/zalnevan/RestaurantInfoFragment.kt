/*
 * Shows one restaurant's detail screen. When the view is created, it reads a restaurant id and a
 * tab index from its arguments, fetches the details from the backend and fills the header texts,
 * the favourite icon and a tabbed pager. The contact, email, share and navigation handlers read
 * the phone, email, share_res and data fields that this fetch sets, so before a successful reply
 * they have little or nothing to work with. The favourite button posts to a separate endpoint and
 * broadcasts two refresh events over EventBus so other screens can reload.
 */
package com.zalnevan

import androidx.lifecycle.lifecycleScope
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.viewpager.widget.ViewPager

import com.meldeto.RestInfoPagerAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.lifecycleActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.galdavo.HomeTabActivity
import com.galdavo.R
import com.models.FavModel
import com.models.ResturantRefresh
import com.models.ResturantRefreshDetail
import com.models.RestaurantDetailModel
import com.thebrownarrow.permissionhelper.FragmentManagePermission
import com.thebrownarrow.permissionhelper.PermissionResult
import com.utils.AlertUtil
import com.utils.GlideApp
import com.utils.ProgressDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


import org.greenrobot.eventbus.EventBus

/**
 * Bundle keys used by newInstance when writing the arguments and by onViewCreated when reading
 * them back.
 */
private const val RESTAURANT_ID = "restaurantId"
private const val INDEX = "index"

class RestaurantInfoFragment : FragmentManagePermission() {

    /**
     * Assigned only in the Success branch of getRestaurantDetails, so reading it earlier or after
     * a failed fetch throws; the navigation handler reads it inside a try.
     */
    lateinit var data: RestaurantDetailModel.Data
    /**
     * Copied from the fetched details; stays empty until then, which makes the call and email
     * handlers do nothing.
     */
    var phone = ""
    var email = ""
    var restaurantId = ""
    /**
     * Page to open in the info pager once details arrive; "0" keeps the first page and the start
     * state of the motion layout.
     */
    var index = "0"
    /**
     * Share URL from the response, appended to the shared text; empty until details load.
     */
    var share_res = ""


    companion object {
        /**
         * Stores both values as fragment arguments so they are available again when the framework
         * recreates the fragment; index defaults to "0", meaning the first tab.
         */
        @JvmStatic
        fun newInstance(restaurantId: String, index: String = "0") =
            RestaurantInfoFragment().apply {
                arguments = Bundle().apply {
                    putString(RESTAURANT_ID, restaurantId)
                    putString(INDEX, index)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_restaurant_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hidden until getRestaurantDetails finishes with any outcome, so half-filled views are
        // not shown.
        view.findViewById<MotionLayout>(R.id.layoutMotion).visibility = View.INVISIBLE


        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            lifecycleActivity?.onBackPressed()
        }


        // Without arguments no request is made and the motion layout stays invisible; the request
        // itself receives an empty string when the id key is missing.
        arguments?.let {
            restaurantId = it.getString(RESTAURANT_ID).toString()
            index = it.getString(INDEX).toString()
            getRestaurantDetails(view, it.getString(RESTAURANT_ID).orEmpty())

        }

        view.findViewById<AppCompatImageView>(R.id.img_fav).setOnClickListener {
            setFavApi()
        }
        // Reuses the contact button's handler, so tapping the number goes through the same
        // permission request before dialling.
        view.findViewById<TextView>(R.id.txtPhone).setOnClickListener {
            view.findViewById<MaterialButton>(R.id.btnContact).performClick()
        }
        view.findViewById<AppCompatImageView>(R.id.share).setOnClickListener {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            val shareSubText = "share"
            val shareBodyText = "Find Best Restaurant on TastyBite " + "\n" + share_res
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubText)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText)
            startActivity(Intent.createChooser(sharingIntent, "Share via"))
        }

        view.findViewById<AppCompatImageView>(R.id.img_navigation).setOnClickListener {
            try {
                // Only navigates when hosted in HomeTabActivity; otherwise the cast fails and nothing happens
                lifecycleActivity as HomeTabActivity
                // Builds a maps directions URL from the user's stored coordinates to the
                // restaurant's coordinates from data.
                val uri =
                    "http://maps.google.com/maps?saddr=" + lifecycleActivity!!.getPreferenceString(
                        "latitude"
                    ) + "," + lifecycleActivity!!.getPreferenceString(
                        "longitude"
                    ) + "&daddr=" + data.latitude + "," + data.longitude


                val intent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(uri)
                    )
                startActivity(intent)
            } catch (e: Exception) {
            }
        }
        // Opens a mail chooser addressed to the restaurant only after the details have supplied an
        // email address.
        view.findViewById<TextView>(R.id.txtEmail).setOnClickListener {
            if (email.isNotEmpty()) {
                val emailIntent = Intent(
                    Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", email, null
                    )
                )
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject")
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Body")
                startActivity(Intent.createChooser(emailIntent, "Send email..."))
            }
        }
        view.findViewById<MaterialButton>(R.id.btnContact).setOnClickListener {
            // ACTION_CALL dials straight away and needs CALL_PHONE, so the permission is requested
            // on each tap and the granted callback does the dialling.
            askCompactPermissions(
                arrayOf(
                    Manifest.permission.CALL_PHONE
                ), object : PermissionResult {

                    override fun permissionGranted() {
                        //permission granted
                        if (phone.isNotEmpty()) {
                            val callIntent = Intent(Intent.ACTION_CALL)
                            callIntent.data = Uri.parse("tel:${phone}")
                            startActivity(callIntent)
                        }
                    }

                    override fun permissionDenied() {
                        Toast.makeText(
                            lifecycleActivity,
                            "you need to turn on to make a call.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun permissionForeverDenied() {
                        // Once the user has blocked the prompt permanently, the settings screen is
                        // the only place left to grant it.
                        openSettingsApp(lifecycleActivity)
                    }
                })

        }
    }

    /**
     * Sends the user and restaurant ids to the add-favourite endpoint, then sets the icon from the
     * favourite state in the reply rather than flipping it locally.
     */
    private fun setFavApi() {
        // The request runs on the IO dispatcher, in the view's scope, so a reply after the view has
        // gone is dropped. Results switch to Main because views may only be touched on the main
        // thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val jsonObject = JsonObject()
            jsonObject.addProperty(
                "customer_id",
                lifecycleActivity!!.getPreferenceString("userId")
            )
            jsonObject.addProperty("restaurant_id", restaurantId)
            val responseDeferred =
                RetrofitFactory.getService().addFav(jsonObject, RetrofitFactory.credentials)

            val apiResult = safeApiCall(responseDeferred)
            withContext(Dispatchers.Main) {
                when (apiResult) {
                    is ApiResult.Success -> {
                        // Both refresh events are posted before the reply body is checked, so
                        // listeners reload even when the body is null.
                        EventBus.getDefault().post(ResturantRefresh())
                        EventBus.getDefault().post(ResturantRefreshDetail())
                        val responseModel: FavModel? =
                            apiResult.data
                        // A null reply or model gives null, which is not 1, so the icon turns
                        // grey; only is_favorite == 1 shows orange.
                        if (responseModel?.is_favorite != 1) {
                            requireView().findViewById<AppCompatImageView>(R.id.img_fav).setImageResource(
                                R.drawable.btn_favorite_grey
                            )
                        } else {
                            requireView().findViewById<AppCompatImageView>(R.id.img_fav).setImageResource(
                                R.drawable.btn_favorite_orange
                            )
                        }

                    }
                    is ApiResult.ApiError -> {
                        AlertUtil.showAlert(lifecycleActivity!!, apiResult.error.message)
                    }
                    is ApiResult.Error -> {
                        apiResult.exception.printStackTrace()
                    }
                }

            }

        }

    }

    /**
     * The progress dialog is shown before the coroutine starts and dismissed on the main thread
     * after the result has been handled, so it closes on success, API error and exception alike.
     */
    private fun getRestaurantDetails(view: View, restaurantId: String) {
        val progressDialog = ProgressDialog(view.context)
        progressDialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            val jsonObject = JsonObject()
            jsonObject.addProperty(
                "user_id",
                view.context.getPreferenceString("userId")
            )
            jsonObject.addProperty("restaurant_id", restaurantId)
            // The user's stored coordinates go with the request; if the activity is gone they are
            // null and the properties are added as JSON null.
            jsonObject.addProperty(
                "user_latitude", lifecycleActivity?.getPreferenceString(
                    "latitude"
                )
            )
            jsonObject.addProperty(
                "user_longitude", lifecycleActivity?.getPreferenceString(
                    "longitude"
                )
            )
            val responseDeferred =
                RetrofitFactory.getService().getRestaurantDetailsAsync(jsonObject, RetrofitFactory.credentials)
            val apiResult = safeApiCall(responseDeferred)
            withContext(Dispatchers.Main) {
                when (apiResult) {
                    is ApiResult.Success -> {
                        val responseModel: RestaurantDetailModel? =
                            apiResult.data
                        // A missing data object is replaced with a default Data so the assignments
                        // below and the pager adapter still get a value.
                        data = responseModel?.data ?: RestaurantDetailModel.Data()
                        GlideApp.with(view.findViewById<AppCompatImageView>(R.id.imgRestLogo)).load(data.logoImage)
                            .into(view.findViewById<AppCompatImageView>(R.id.imgRestLogo))
                        view.findViewById<TextView>(R.id.txtRestName).text = data.name
                        view.findViewById<TextView>(R.id.txtAddress).text = data.address
                        view.findViewById<TextView>(R.id.txtPhone).text = data.contactNumber
                        view.findViewById<TextView>(R.id.txtEmail).text = data.email
                        view.findViewById<TextView>(R.id.txtDuration).text =
                            data.avgEstDeliveryTime
                        view.findViewById<TextView>(R.id.txtCost).text = data.costForTwo
                        // Prefixes the Indian rupee sign to the minimum order value, for example
                        // "₹ 150".
                        view.findViewById<TextView>(R.id.txt_min_value).text =
                            "\u20b9 " + data.minimumOrderValue
                        view.findViewById<TextView>(R.id.txtRating).text = data.ratings
                        view.findViewById<TextView>(R.id.txtRatingCounts).text =
                            " (" + data.ratingCount + ")"
                        phone = data.contactNumber
                        email = data.email
                        share_res = data.share_url
                        // The details response carries is_favorite as the string "1", while the
                        // favourite reply in setFavApi compares it with the number 1.
                        if (data.is_favorite == "1") {
                            view.findViewById<AppCompatImageView>(R.id.img_fav).setImageResource(
                                R.drawable.btn_favorite_orange
                            )
                        } else {
                            view.findViewById<AppCompatImageView>(R.id.img_fav).setImageResource(
                                R.drawable.btn_favorite_grey
                            )
                        }
                        // The adapter receives the loaded data, so the pager is only set up after
                        // the details arrive; the tabs are then bound to the same pager.
                        view.findViewById<ViewPager>(R.id.restInfoPager).adapter =
                            RestInfoPagerAdapter(
                                view.context, childFragmentManager, data
                            )
                        view.findViewById<TabLayout>(R.id.tabRestInfo)
                            .setupWithViewPager(view.findViewById(R.id.restInfoPager))

                        // For example, index "2" moves the motion layout to its end state and
                        // opens page 2; "0" or "" leaves both as they are, and text that is not a
                        // number makes toInt throw.
                        if (index != "0" && index.isNotEmpty()) {
                            view.findViewById<MotionLayout>(R.id.layoutMotion).transitionToEnd()
                            view.findViewById<ViewPager>(R.id.restInfoPager)
                                .setCurrentItem(index.toInt())
                        }

                        // Keeps up to three pages on each side of the current one alive, so
                        // switching tabs does not rebuild their fragments.
                        view.findViewById<ViewPager>(R.id.restInfoPager).offscreenPageLimit = 3

                    }
                    is ApiResult.ApiError -> {
                        AlertUtil.showAlert(view.context, apiResult.error.message)
                    }
                    is ApiResult.Error -> {
                        apiResult.exception.printStackTrace()
                    }
                }
                // Revealed in every branch, so after an error the screen shows whatever the views
                // held before.
                view.findViewById<MotionLayout>(R.id.layoutMotion).visibility = View.VISIBLE
                progressDialog.dismiss()
            }

        }
    }

}
