/*
 * Shows the user's profile screen: an avatar, a name line and a phone line over a tabbed pager,
 * and keeps them in step with the server. onResume first paints values cached in preferences, then
 * getUserDetails posts the stored userId, writes any non-null response fields back to preferences
 * on the main thread and repaints the same views. updateCount reads the adapter that onViewCreated
 * assigns. Registering with EventBus in onCreateView is paired with unregistering in
 * onDestroyView.
 */
package com.zalnevan

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.meldeto.AccountPagerAdapter
import com.talteRex.RetrofitFactory
import com.eldevio.ApiResult
import com.eldevio.getPreferenceString
import com.eldevio.safeApiCall
import com.eldevio.setPreference
import com.eldevio.lifecycleActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.galdavo.EditProfileActivity
import com.galdavo.R
import com.models.UpdateCountFav
import com.utils.GlideApp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AccountFragment : Fragment() {

    /**
     * Assigned in onViewCreated; updateCount forwards counts to it, so it must be set before any
     * UpdateCountFav event is handled.
     */
    lateinit var adapter: AccountPagerAdapter
    var isViewEnabled = false
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Reads the two strings that newInstance stores; both stay null when the fragment is created
     * without arguments.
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
        // Toolbar navigation hands off to the host activity's back handling.
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            lifecycleActivity?.onBackPressed()

        }

        view.findViewById<MaterialButton>(R.id.btnEdit).setOnClickListener {
            startActivity(Intent(lifecycleActivity, EditProfileActivity::class.java))
        }
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        adapter =
            AccountPagerAdapter(lifecycleActivity!!, childFragmentManager)
        view.findViewById<ViewPager>(R.id.accountPager).adapter = adapter
        // Tabs take their titles and selection from the same pager.
        view.findViewById<TabLayout>(R.id.tabAccount)
            .setupWithViewPager(view.findViewById(R.id.accountPager))
        // Opens on the second page, index 1, not the first.
        view.findViewById<ViewPager>(R.id.accountPager).currentItem = 1

    }

    override fun onResume() {
        super.onResume()

        // Cached values fill the screen at once; getUserDetails replaces them when the server
        // replies.
        GlideApp.with(requireView().findViewById<AppCompatImageView>(R.id.imgUser1))
            .load(lifecycleActivity!!.getPreferenceString("profileImage")).into(requireView().findViewById<AppCompatImageView>(R.id.imgUser1))
        // The name line is the first and last name joined by one space.
        requireView().findViewById<TextView>(R.id.txt_name).text = buildString {
            append(


                context?.getPreferenceString("first_name") + " " +
                        context?.getPreferenceString("last_name")
            )
        }
        // The view with id location shows the stored phone number.
        requireView().findViewById<TextView>(R.id.location).text =
            lifecycleActivity?.getPreferenceString("phoneNumber")

        getUserDetails()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        EventBus.getDefault().register(this)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with register in onCreateView, so the bus stops delivering to this fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles UpdateCountFav posts on the default bus by passing the count to the pager adapter.
     */
    @Subscribe
    fun updateCount(  updateCountFav: UpdateCountFav) {

        adapter.changedCount(updateCountFav.count)
    }

    /**
     * The request runs on the IO dispatcher, and the results are handled on Main because that code
     * touches views.
     */
    private fun getUserDetails() {
        CoroutineScope(Dispatchers.IO).launch {

            // Body is a JSON object with one field, user_id, set to the stored userId.
            val request = JsonObject()
            request.addProperty(
                "user_id",
                lifecycleActivity?.getPreferenceString("userId")
            )

            // safeApiCall wraps the outcome in an ApiResult, and the branches below handle
            // Success, ApiError and Error.
            val result = safeApiCall(
                RetrofitFactory.getService().getUserDetails(
                    request,
                    RetrofitFactory.credentials
                )
            )
            withContext(Dispatchers.Main) {
                if (result is ApiResult.Success) {
                    try {

                        val user = result.data?.data

                        user?.let {

                            // Each preference is written only when its field is non-null, so a
                            // null email keeps the stored userEmailId unchanged. Note the key
                            // mapping: email goes to userEmailId and profile_photo to
                            // profileImage, the key onResume loads.
                            lifecycleActivity?.run {
                                if(it.userId!=null)
                                setPreference(this, "userId", it.userId!!)
                                if(it.first_name!=null)
                                setPreference(this, "first_name", it.first_name!!)
                                if(it.last_name!=null)
                                setPreference(this, "last_name", it.last_name!!)
                                if(it.email!=null)
                                setPreference(this, "userEmailId", it.email!!)
                                if(it.phoneNumber!=null)
                                setPreference(this, "phoneNumber", it.phoneNumber!!)
                                if(it.age!=null)
                                setPreference(this, "age", it.age!!)
                                if(it.gender!=null)
                                setPreference(this, "gender", it.gender!!)
                                if(it.profile_photo!=null)
                                setPreference(this, "profileImage", it.profile_photo!!)

                            }

                            // The image comes straight from the response rather than from
                            // preferences.
                            GlideApp.with(requireView().findViewById<AppCompatImageView>(R.id.imgUser1))
                                .load(it.profile_photo).into(requireView().findViewById<AppCompatImageView>(R.id.imgUser1))
                            // The name is rebuilt from the preferences written just above.
                            requireView().findViewById<TextView>(R.id.txt_name).text = buildString {
                                append(


                                    context?.getPreferenceString("first_name") + " " +
                                            context?.getPreferenceString("last_name")
                                )
                            }
                            requireView().findViewById<TextView>(R.id.location).text =
                                lifecycleActivity?.getPreferenceString("phoneNumber")


                        }

                    } catch (ex: Exception) {

                    }

                } else if (result is ApiResult.ApiError) {

                    try {
                        // On ApiError, txt_primary is hidden and txt_address is cleared.
                        requireView().findViewById<TextView>(R.id.txt_primary).visibility=View.GONE
                        requireView().findViewById<TextView>(R.id.txt_address).text =
                            ""
                    } catch (ex: Exception) {

                    }

                } else if ((result as?ApiResult.Error) != null) {

                    try {
                        // On Error, only txt_primary is hidden, then the exception's stack trace
                        // is printed.
                        requireView().findViewById<TextView>(R.id.txt_primary).visibility=View.GONE
                    } catch (ex: Exception) {

                    }
                    result.exception.printStackTrace()
                }

            }

        }
    }

    companion object {
        // TODO: Rename parameter arguments, choose names that match
        // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AccountFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AccountFragment().apply {
                // The keys match those read back in onCreate, so each value returns to its own
                // field.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
