/*
 * Account settings screen: it inflates its layout, sends each menu row to another screen or posts
 * an event, and shows the app version. The notification toggle is read from and written back to
 * the string preference "notification". The change-password row is hidden when the boolean
 * preference "socialLogin" is set. On every resume it requests the user's addresses on the IO
 * dispatcher and then moves to the main thread to show the one whose default flag is "2". Logout
 * calls clear() on the activity, stores "intro" as "yes", opens LoginActivity and finishes the
 * activity's task affinity.
 */
package com.zalnevan

import androidx.lifecycle.lifecycleScope
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ToggleButton

import androidx.fragment.app.Fragment

import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.clear
import com.eldevio.getPreferenceBoolean
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setPreference
import com.eldevio.showToast
import com.eldevio.lifecycleActivity
import com.google.gson.JsonObject
import com.galdavo.AboutUsActivity
import com.galdavo.ChangePasswordActivity
import com.galdavo.ContactUsActivity
import com.galdavo.FAQActivity
import com.galdavo.LoginActivity
import com.galdavo.ManageAddressActivity
import com.galdavo.MyCreditsActivity
import com.galdavo.NotificationActivity
import com.galdavo.PrivacyPolicyActivity
import com.galdavo.R
import com.galdavo.ReferAndEarnActivity
import com.galdavo.TermsConditionActivity
import com.models.AddressListModel
import com.utils.AlertUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


import org.greenrobot.eventbus.EventBus

class AccountSettingFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * The values come from the Bundle built by newInstance; without arguments both fields stay
     * null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This row starts no activity; it posts the String "Order_WithOrders" on the default
        // EventBus, so whichever String subscriber is registered decides what happens.
        view.findViewById<View>(R.id.btnMyOrders).setOnClickListener {
            EventBus.getDefault().post("Order_WithOrders")
        }

        view.findViewById<View>(R.id.btnMyCredits).setOnClickListener {
            startActivity(Intent(view.context, MyCreditsActivity::class.java))
        }

        view.findViewById<View>(R.id.btnManageAddress).setOnClickListener {
            startActivity(Intent(view.context, ManageAddressActivity::class.java))
        }

        view.findViewById<View>(R.id.btnNotification).setOnClickListener {
            startActivity(Intent(view.context, NotificationActivity::class.java))
        }


        // If the package lookup fails, the exception is only printed and txt_version keeps the
        // text from the layout.
        try {
            val pInfo: PackageInfo =
                view.context.packageManager.getPackageInfo(view.context.packageName, 0)
            view.findViewById<TextView>(R.id.txt_version).text =
                "version - " + pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        try {
            // If lifecycleActivity is null, the let yields null, null == "true" is false and the
            // toggle starts unchecked; any exception while reading also leaves it unchecked.
            if (lifecycleActivity?.let { activity -> getPreferenceString(activity, "notification") } == "true") {
                view.findViewById<ToggleButton>(R.id.toggleNotification).isChecked = true
            } else {
                view.findViewById<ToggleButton>(R.id.toggleNotification).isChecked = false
            }

        } catch (e: Exception) {
            view.findViewById<ToggleButton>(R.id.toggleNotification).isChecked = false
        }


        // The listener is attached only after isChecked has been set, so the initial state is not
        // written back to the preference.
        view.findViewById<ToggleButton>(R.id.toggleNotification)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    lifecycleActivity?.let {
                        setPreference(
                            it,
                            "notification", "true"
                        )
                    }
                } else {
                    lifecycleActivity?.let {
                        setPreference(
                            it,
                            "notification", "false"
                        )
                    }
                }

            }

        // The !! throws if the fragment has no activity at this point; when "socialLogin" is true
        // the change-password row is removed from layout with GONE rather than hidden.
        if (getPreferenceBoolean(lifecycleActivity!!, "socialLogin")) {
            view.findViewById<View>(R.id.btnChangePassword).setVisibility(View.GONE)
        } else {
            view.findViewById<View>(R.id.btnChangePassword).setVisibility(View.VISIBLE)
        }

        view.findViewById<View>(R.id.btnChangePassword).setOnClickListener {
            startActivity(Intent(view.context, ChangePasswordActivity::class.java))
        }

        view.findViewById<View>(R.id.btnInviteEarn).setOnClickListener {
            startActivity(Intent(view.context, ReferAndEarnActivity::class.java))

        }

        view.findViewById<View>(R.id.btnRateUs).setOnClickListener {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "market://details?id=" + lifecycleActivity?.packageName
                        )
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + lifecycleActivity?.packageName
                        )
                    )
                )
            }
        }

        view.findViewById<View>(R.id.btnContactUs).setOnClickListener {
            startActivity(Intent(view.context, ContactUsActivity::class.java))
        }

        view.findViewById<View>(R.id.btnAboutUs).setOnClickListener {
            startActivity(Intent(view.context, AboutUsActivity::class.java))
        }

        view.findViewById<View>(R.id.btnTermsCondition).setOnClickListener {
            startActivity(Intent(view.context, TermsConditionActivity::class.java))
        }

        view.findViewById<View>(R.id.btnPrivacyPolicy).setOnClickListener {
            startActivity(Intent(view.context, PrivacyPolicyActivity::class.java))
        }

        view.findViewById<View>(R.id.btnFAQ).setOnClickListener {
            startActivity(Intent(view.context, FAQActivity::class.java))
        }

        view.findViewById<View>(R.id.btnLogout).setOnClickListener {

            // Every logout step sits in the lambda given to showDualButtonAlert, so no step runs
            // at the moment of the tap itself.
            AlertUtil.showDualButtonAlert(
                lifecycleActivity!!, "Are you sure want to logout?"
            ) {
                lifecycleActivity!!.clear()
                // This runs after clear(), so the "intro" value written here is what remains
                // whatever clear() removes.
                setPreference(
                    lifecycleActivity!!,
                    "intro", "yes"
                )
                lifecycleActivity!!.showToast("Logout Successfully.")
                startActivity(Intent(view.context, LoginActivity::class.java))
                lifecycleActivity!!.finish()
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so Back from LoginActivity does not return to signed-in screens.
                lifecycleActivity!!.finishAffinity()
            }


        }


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account_setting, container, false)
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Keeping the parameters in arguments rather than in constructor fields lets them survive
         * when the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AccountSettingFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun onResume() {
        super.onResume()
        // The address is requested again every time the screen resumes, for example after coming
        // back from ManageAddressActivity.
        getAddressList()
    }

    private fun getAddressList() {
        // The view's scope: leaving the screen cancels the request, and the next resume asks
        // again.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            var getAddressList: AddressListModel?
            var listM: ArrayList<AddressListModel.Data> = ArrayList()
            val jsonObject = JsonObject()
            // When lifecycleActivity is null, the let gives null and Gson stores user_id as JSON
            // null instead of leaving the field out.
            jsonObject.addProperty("user_id", lifecycleActivity?.let { getPreferenceString(it, "userId") })

            val response = RetrofitFactory.getService().getAddressListAsync(
                jsonObject,
                RetrofitFactory.credentials
            )

            // The result arrives as one of three ApiResult cases, and each gets its own branch
            // below on the main thread.
            val result = safeApiCall(response)

            // Transition to the main thread (UI)
            withContext(Dispatchers.Main) {
                when (result) {
                    is ApiResult.Success -> {

                        getAddressList = result.data
                        // A null data field becomes an empty list, which takes the else branch
                        // that hides the primary label.
                        listM = getAddressList?.data ?: ArrayList() // Safeguard for null list

                        try {
                            if (listM.isNotEmpty()) {
                                try {
                                    // Every entry whose isDefault() is "2" overwrites the address
                                    // text, so the last match wins. For the flags ["1","2","2"]
                                    // the third address is shown. If nothing matches, both views
                                    // keep their earlier state.
                                    listM.forEach { data ->
                                        if (data.isDefault() == "2") {
                                            // requireView() throws IllegalStateException once the
                                            // view is gone; the inner catch then tries to reset
                                            // both views and, if that throws too, the outer empty
                                            // catch absorbs it.
                                            requireView().findViewById<TextView>(R.id.txt_primary).visibility = View.VISIBLE
                                            requireView().findViewById<TextView>(R.id.txt_address).text = data.address
                                        }
                                    }
                                } catch (e: Exception) {
                                    requireView().findViewById<TextView>(R.id.txt_address).text = ""
                                    requireView().findViewById<TextView>(R.id.txt_primary).visibility = View.GONE
                                }
                            }
                            else{
                                // An empty list hides the primary label but leaves txt_address
                                // with whatever text it already had.
                                requireView().findViewById<TextView>(R.id.txt_primary).visibility = View.GONE
                            }
                        } catch (e: Exception) {

                        }
                    }

                    is ApiResult.ApiError -> {
                        // Handle error response
                        try {
                            // An error response hides the label and blanks the address so that no
                            // stale address stays on screen.
                            requireView().findViewById<TextView>(R.id.txt_primary).visibility = View.GONE

                            requireView().findViewById<TextView>(R.id.txt_address).text = ""

                        } catch (e: Exception) {

                        }
                    }

                    is ApiResult.Error -> {
                        // Handle generic exceptions
                        try {
                            // A thrown exception only hides the label; the address text is left as
                            // it was, and the stack trace is printed even when the view has
                            // already been destroyed.
                            requireView().findViewById<TextView>(R.id.txt_primary).visibility = View.GONE

                        } catch (e: Exception) {}
                        result.exception.printStackTrace()
                    }
                }
            }
        }
    }


}
