/*
 * Applies a home-screen API result to an already inflated view tree. On success, each cuisine,
 * offer, restaurant and featured-dish list either goes to the matching adapter on the fragment,
 * with its header layout and RecyclerView shown, or leaves both set to GONE. A nested check then
 * picks between the scroll content and the empty-state text. Last, the progress bar is hidden and
 * touch input is restored. Error results only print a stack trace, and API errors and any other
 * result change no view.
 */
package com.zalnevan

import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.eldevio.ApiResult
import com.galdavo.R
import com.models.HomeModel

/**
 * The root must be the fragment's layout and hold every view id looked up below, because
 * findViewById runs again for each section on every call; the fragment supplies the adapters that
 * receive the lists.
 */
fun homeDetailUiUpdate( apiResult : ApiResult<HomeModel>,root:View,fragment: HomeFragment){
    when (apiResult) {
        is ApiResult.Success -> {
            // All four restaurant lists share the FeautureRestaurant item type. Each is null when
            // the response, its data or the field is missing, and the isNullOrEmpty checks below
            // treat that the same as an empty list.
            val category: ArrayList<HomeModel.FeautureRestaurant>? = apiResult.data?.data?.feautureRestaurant
            val nearByCategory: ArrayList<HomeModel.FeautureRestaurant>? = apiResult.data?.data?.nearByRestaurant
            val nonPartnerRestaurant: ArrayList<HomeModel.FeautureRestaurant>? = apiResult.data?.data?.nonPartnerRestaurant
            val topRaterestaurant: ArrayList<HomeModel.FeautureRestaurant>? = apiResult.data?.data?.topRestaurant
            // Cuisines or offers sent as null count as none.
            val cuisinesList: ArrayList<HomeModel.Cuisine> = apiResult.data?.data?.cuisines ?: ArrayList()
            val offersList: ArrayList<HomeModel.Offer> = apiResult.data?.data?.offers ?: ArrayList()
            // A section is shown only when it has at least one item; otherwise its header layout
            // and its list are both hidden. cuisineAdapter is called through ?., so a null adapter
            // gets no data, but the cuisine section is still made visible.
            if (cuisinesList!!.isNotEmpty()){
                root.findViewById<LinearLayout>(R.id.layoutCuisine).visibility =View.VISIBLE
                root.findViewById<RecyclerView>(R.id.rcvCuisine).visibility = View.VISIBLE
                fragment.cuisineAdapter?.addAll(cuisinesList)
            }else{
                root.findViewById<RecyclerView>(R.id.rcvCuisine).visibility = View.GONE
                root.findViewById<LinearLayout>(R.id.layoutCuisine).visibility =View.GONE
            }
            if (!nearByCategory.isNullOrEmpty()){
                root.findViewById<LinearLayout>(R.id.layoutNearby).visibility =View.VISIBLE
                root.findViewById<RecyclerView>(R.id.rcvNearbyRests).visibility = View.VISIBLE
                // The !! here cannot throw, since isNullOrEmpty has just returned false.
                fragment.nearByrestaurantAdapter.addAll(nearByCategory!!)
            }else{
                root.findViewById<RecyclerView>(R.id.rcvNearbyRests).visibility = View.GONE
                root.findViewById<LinearLayout>(R.id.layoutNearby).visibility =View.GONE
            }
            if (!category.isNullOrEmpty()){
                root.findViewById<LinearLayout>(R.id.layoutFeaturedRestaurant).visibility =View.VISIBLE
                root.findViewById<RecyclerView>(R.id.rcvFeaturedRest).visibility =
                    View.VISIBLE
                fragment.featuredrestaurantAdapter.addAll(category!!)
            }else{
                root.findViewById<RecyclerView>(R.id.rcvFeaturedRest).visibility =
                    View.GONE
                root.findViewById<LinearLayout>(R.id.layoutFeaturedRestaurant).visibility =View.GONE
            }
            if (offersList!!.isNotEmpty()){
                root.findViewById<LinearLayout>(R.id.layoutSpecialOffer).visibility =View.VISIBLE
                root.findViewById<RecyclerView>(R.id.rcvSpecialOffers).visibility =View.VISIBLE
                fragment.specialOfferAdapter.addAll(offersList)
            }else{
                root.findViewById<RecyclerView>(R.id.rcvSpecialOffers).visibility =View.GONE
                root.findViewById<LinearLayout>(R.id.layoutSpecialOffer).visibility =View.GONE
            }
            if (!topRaterestaurant.isNullOrEmpty()){
                root.findViewById<LinearLayout>(R.id.layoutTopRated).visibility =View.VISIBLE
                root.findViewById<RecyclerView>(R.id.rcvTopRated).visibility =
                    View.VISIBLE
                fragment.topRatedrestaurantAdapter.addAll(topRaterestaurant!!)
            }else{
                root.findViewById<RecyclerView>(R.id.rcvTopRated).visibility =
                    View.GONE
                root.findViewById<LinearLayout>(R.id.layoutTopRated).visibility =View.GONE
            }
           try{
               // A null feautureDish makes the !! throw, and an empty one makes [0] throw. Both
               // land in the catch, which hides the featured-dish section just as an empty
               // cat_data does. Only the first entry's cat_data is ever shown.
               val cat_data : ArrayList<HomeModel.CatData>? = apiResult.data?.data?.feautureDish!![0].cat_data
               if(!cat_data.isNullOrEmpty()){
                   root.findViewById<LinearLayout>(R.id.layoutFeaturedDish).visibility =View.VISIBLE
                   root.findViewById<RecyclerView>(R.id.rcvFeaturedDishLiked).visibility =
                       View.VISIBLE
                   fragment.dishlikedAdapter.addAll(cat_data!!)
               }else{
                   root.findViewById<RecyclerView>(R.id.rcvFeaturedDishLiked).visibility =
                       View.GONE
                   root.findViewById<LinearLayout>(R.id.layoutFeaturedDish).visibility =View.GONE
               }

           }
           catch (e:Exception){
               root.findViewById<RecyclerView>(R.id.rcvFeaturedDishLiked).visibility =
                   View.GONE
               root.findViewById<LinearLayout>(R.id.layoutFeaturedDish).visibility =View.GONE
           }
            if (!nonPartnerRestaurant.isNullOrEmpty()){
                // This is the only section with its own title TextView, which is toggled together
                // with its layout and list.
                root.findViewById<TextView>(R.id.textNonPartner).visibility = View.VISIBLE
                root.findViewById<LinearLayout>(R.id.layout_non_partner).visibility = View.VISIBLE
                root.findViewById<RecyclerView>(R.id.rcv_non_partner).visibility =
                    View.VISIBLE
                fragment.nonPartnerrestaurantAdapter.addAll(nonPartnerRestaurant!!)
            }else{
                root.findViewById<TextView>(R.id.textNonPartner).visibility = View.GONE
                root.findViewById<RecyclerView>(R.id.rcv_non_partner).visibility =
                    View.GONE
                root.findViewById<LinearLayout>(R.id.layout_non_partner).visibility = View.GONE
            }
            // The empty-state text shows only when all six lists are empty or null; featured dishes
            // are not counted.
            if(category.isNullOrEmpty()){
                if(nearByCategory.isNullOrEmpty()){
                    if (nonPartnerRestaurant.isNullOrEmpty()){
                        // For example, with every restaurant list null and one offer, control
                        // reaches this test, offersList is not empty, and the scroll content is
                        // shown while txt_no stays hidden.
                        if(topRaterestaurant.isNullOrEmpty() && cuisinesList!!.isEmpty() && offersList!!.isEmpty()){
                            root.findViewById<TextView>(R.id.txt_no).visibility = View.VISIBLE
                            root.findViewById<NestedScrollView>(R.id.nestedScroll).visibility = View.GONE
                        }
                        else{
                            root.findViewById<TextView>(R.id.txt_no).visibility = View.GONE
                            root.findViewById<NestedScrollView>(R.id.nestedScroll).visibility = View.VISIBLE
                        }
                    }else{
                        root.findViewById<TextView>(R.id.txt_no).visibility = View.GONE
                        root.findViewById<NestedScrollView>(R.id.nestedScroll).visibility = View.VISIBLE
                    }
                }else{
                    root.findViewById<TextView>(R.id.txt_no).visibility = View.GONE
                    root.findViewById<NestedScrollView>(R.id.nestedScroll).visibility = View.VISIBLE
                }

            }else{
                root.findViewById<TextView>(R.id.txt_no).visibility = View.GONE
                root.findViewById<NestedScrollView>(R.id.nestedScroll).visibility = View.VISIBLE
            }
            // The progress bar and the touch flag are cleared only in the Success branch. The
            // fragment must still be attached, or activity!! throws.
            root.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            // Re-enable touch input that was blocked while loading
            fragment.activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        }
        is ApiResult.ApiError -> {
        }
        is ApiResult.Error -> {
            // A failure reported as Error is only printed, and no view is changed.
            apiResult.exception.printStackTrace()
        }
        else -> {

        }
    }
}
