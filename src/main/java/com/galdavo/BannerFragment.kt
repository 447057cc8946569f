/*
 * Shows one banner image and acts on taps according to the banner type. newInstance packs the
 * image URL, type, external id and restaurant id into the arguments Bundle under private keys,
 * onCreate reads them back into fields, and onViewCreated loads the image with Glide and sets the
 * click handler. A "Restaurant" banner opens a fragment through HomeTabActivity.addFrag, an "Item"
 * banner posts a RestaurantClickEvent on the default EventBus, and any other type does nothing.
 */
package com.galdavo

import com.eldevio.lifecycleActivity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.models.HomeModel
import com.models.RestaurantClickEvent
import com.utils.GlideApp
import org.greenrobot.eventbus.EventBus

class BannerFragment : Fragment() {
    var sImage: String = ""
    var sType: String = ""
    var banner_externalId: String = ""
    var resId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the four fields stay empty strings; with arguments, each getString is
        // forced with !!, so a Bundle missing any key throws here, while newInstance always sets
        // all four.
        arguments?.let {
            sImage = it.getString(image)!!
            sType = it.getString(typeB)!!
            banner_externalId = it.getString(banner_externalId1)!!
            resId = it.getString(restaurant_id)!!

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An empty image URL or a missing host activity skips Glide, leaving the layout's own
        // image; otherwise the placeholder shows until the URL loads.
        if (TextUtils.isEmpty(sImage).not()) {
            val myactivity = lifecycleActivity
            if (myactivity != null) {
                GlideApp.with(myactivity)
                    .load(sImage)
                    .placeholder(R.drawable.restaurant)
                    .into(requireView().findViewById<ImageView>(R.id.ivBanner))
            }
        }
        // The listener is attached whether or not an image was loaded.
        requireView().findViewById<AppCompatImageView>(R.id.ivBanner).setOnClickListener {
            // Type checks are exact and case-sensitive, so "restaurant" or "item" fall through and
            // the tap does nothing.
            if (sType == "Restaurant") {
                // The cast fails if the host activity is null or is not a HomeTabActivity.
                val myactivity = lifecycleActivity as HomeTabActivity
                myactivity.addFrag(banner_externalId)
            } else if (sType == "Item") {
                // The event carries the restaurant id, the fixed screen name "RestMenu", an empty
                // Offer and the banner external id.
                EventBus.getDefault()
                    .post(
                        RestaurantClickEvent(
                            resId,
                            "RestMenu",
                            HomeModel.Offer(), banner_externalId
                        )
                    )
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            param1: String,
            type: String,
            banner_external_id: String,
            rid: String
        ): BannerFragment {
            val fragment = BannerFragment()
            val args = Bundle()
            args.putString(image, param1)
            args.putString(typeB, type)
            args.putString(banner_externalId1, banner_external_id)
            args.putString(restaurant_id, rid)
            fragment.arguments = args
            return fragment
        }

        /**
         * These keys tie newInstance to onCreate, so renaming one without the other breaks the
         * round trip.
         */
        private const val image = "image"
        private const val typeB = "type"
        private const val banner_externalId1 = "banner_external_id"
        private const val restaurant_id = "restaurant_id"
    }
}
