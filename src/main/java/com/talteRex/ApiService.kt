/*
 * Declares the backend's endpoints as a Retrofit interface, each method mapping one relative path
 * to a request and a typed response. Every call returns a Deferred, which the caller awaits in a
 * coroutine, and the Response inside keeps the status code and error body so failures can go to
 * ErrorUtils.parseError. Most methods send a JsonObject body plus an Authorization header;
 * Retrofit leaves out a header whose value is null, so passing null sends the request without one.
 */
package com.talteRex

import com.google.gson.JsonObject
import com.models.AddToCartModel
import com.models.AddressListModel
import com.models.AddressModel
import com.models.ApplyPromo
import com.models.BannerResponse
import com.models.CartModel
import com.models.ChecKIPModel
import com.models.CouponModel
import com.models.CreditModel
import com.models.CuisineModel
import com.models.FavModel
import com.models.FeaturedDishModel
import com.models.FoodTypeModel
import com.models.HomeModel
import com.models.IpModel
import com.models.NotificationModel
import com.models.OfferDetailModel
import com.models.OrderAddressModel
import com.models.OrderDetailModel
import com.models.OrderIDResponseModel
import com.models.OrderListModel
import com.models.ReferralCodeModel
import com.models.RestaurantDetailModel
import com.models.RestaurantListModel
import com.models.RestaurantMenuModel
import com.models.RestaurantOffer
import com.models.RestaurantRating
import com.models.ResturantPhoto
import com.models.ReviewModel
import com.models.SearchModel
import com.models.TimeSlotModel
import com.models.TipResponse
import com.models.UserModel
import com.models.ViewAllResModel

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface ApiService {

    /**
     * Only GET in the interface and the only call with neither body nor header; the relative path
     * "json" resolves against the base URL of whichever Retrofit instance builds this service.
     */
    @GET("json")
    fun getIpAdress(
    ): Deferred<Response<IpModel>>



    /**
     * Posts to customer/getIpAddress and reads a ChecKIPModel, unlike getIpAdress, which reads an
     * IpModel.
     */
    @POST("customer/getIpAddress")
    fun checkIpStatus(
        @Body jsonObject: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<ChecKIPModel>>

    @POST("customer/getRestaurantImages")
    fun restaurantPhoto(
        @Body jsonObject: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<ResturantPhoto>>

    /**
     * Shares AddToCartModel with addToCartAsync, so adding and removing a cart item are parsed
     * into the same shape.
     */
    @POST("order/removeCartItem")
    fun removeCartItemAsync(
        @Body jsonObject: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<AddToCartModel>>

    /**
     * removeAddressAsync, addAddressAsync and editAddressAsync all parse into AddressModel, while
     * the address list uses AddressListModel.
     */
    @POST("customer/removeAddress")
    fun removeAddressAsync(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<AddressModel>>

    @POST("order/cartList")
    fun getCartAsync(
        @Body jsonObject: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<CartModel>>

    /**
     * FavModel is the shared response type for many plain actions here: clearing the cart, contact
     * form, device token, password change and reset, order cancel and notes, favourites, OTP
     * sending and notification removal.
     */
    @POST("order/clearCart")
    fun clearCart(
        @Body jsonObject: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<FavModel>>

    @POST("customer/saveContactus")
    fun addContactUSAsync(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<FavModel>>

    /**
     * Filtering and the three search calls all return SearchModel, so one result shape serves each
     * of them.
     */
    @POST("customer/filterRestaurant")
    fun filterList(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<SearchModel>>

    @POST("customer/addDeviceToken")
    fun updateToken(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<FavModel>>

    @POST("customer/changePassword")
    fun changePassword(
        @Body changePassword: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<FavModel>>

    @POST("customer/applyCoupon")
    fun applyPromo(
        @Body promoObject: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<ApplyPromo>>

    /**
     * Same path as ViewAllOffer, but this call parses the reply into CouponModel while
     * ViewAllOffer reads it as RestaurantOffer.
     */
    @POST("customer/getAllOffer")
    fun getPromoList(
        @Body jsonObject: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<CouponModel>>

    @POST("order/addCart")
    fun addToCartAsync(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<AddToCartModel>>


    /**
     * Setting the order address, confirming the order and paymentStatus all parse into
     * OrderAddressModel.
     */
    @POST("order/setOrderAddress")
    fun setOrderAddressAsync(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<OrderAddressModel>>

    @POST("order/confirmOrder")
    fun confirmOrder(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<OrderAddressModel>>

    @POST("order/cancelOrder")
    fun cancelOrder(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<FavModel>>

    @POST("order/addNotesToOrder")
    fun additionalNotes(
        @Body reqeust: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<FavModel>>

    /**
     * Order and dish reviews go to different paths but both read a RestaurantRating.
     */
    @POST("customer/saveOrderReview")
    fun orderResRating(
        @Body reqeust: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<RestaurantRating>>

    @POST("customer/saveDishReview")
    fun orderDishRating(
        @Body reqeust: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<RestaurantRating>>

    @POST("customer/addFavRestaurant")
    fun addFav(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<FavModel>>

    @POST("customer/notificationList")
    fun getNotification(
        @Body reqeust: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<NotificationModel>>

    @POST("customer/getAllFeautureDish")
    fun getAllFeaturedDishes(
        @Body reqeust: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<FeaturedDishModel>>

    /**
     * Featured, top-rated, nearby, non-partner and offer restaurant lists all parse into
     * ViewAllResModel.
     */
    @POST("customer/getAllFeaturedRestaurant")
    fun getFeaturedRes(
        @Body reqeust: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<ViewAllResModel>>

    @POST("customer/getRestaurantReview")
    fun getReview(
        @Body reqeust: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<ReviewModel>>

    @POST("customer/getOfferDetails")
    fun getRestauratOfferDetail(
        @Body reqeust: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<OfferDetailModel>>

    @POST("customer/getAllTopRatedRestaurant")
    fun topRatedRes(
        @Body reqeust: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<ViewAllResModel>>

    @POST("customer/nearByRestaurant")
    fun nearByRes(
        @Body reqeust: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<ViewAllResModel>>

    @POST("customer/getAllNonPartnerRestaurant")
    fun nonPartnerRes(
        @Body reqeust: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<ViewAllResModel>>

    @POST("customer/paymentStatus")
    fun paymentStatus(
        @Body reqeust: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<OrderAddressModel>>

    /**
     * The path names a Razorpay order creation step on the server, and the reply is read as
     * OrderIDResponseModel.
     */
    @POST("customer/razorpayOrderCreate")
    fun getOrderID(
        @Body request: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<OrderIDResponseModel>>

    @POST("customer/addNewPassword")
    fun resetPassword(
        @Body request: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<FavModel>>

    /**
     * Unlike forgotPassword, this verification step takes an Authorization header and reads back a
     * UserModel.
     */
    @POST("customer/forgotPasswordVerifyOtp")
    fun otpVerifypassword(
        @Body request: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<UserModel>>

    /**
     * Register, social login, login, sendOtp and forgotPassword take no Authorization parameter,
     * so they send no header at all and need no token.
     */
    @POST("customer/customerRegister")
    fun registerAsync(
        @Body registerRequest: JsonObject
    ): Deferred<Response<UserModel>>

    @POST("customer/customerSocialLogin")
    fun socialLogin(
        @Body registerRequest: JsonObject
    ): Deferred<Response<UserModel>>


    @POST("customer/customerLogin")
    fun loginAsync(
        @Body loginRequest: JsonObject
    ): Deferred<Response<UserModel>>

    @POST("customer/sendOtp")
    fun sendOtp(
        @Body loginRequest: JsonObject
    ): Deferred<Response<FavModel>>

    /**
     * Takes a header even though the login calls before it send none, so a null token here just
     * omits the header.
     */
    @POST("customer/otpVerify")
    fun otpVerifyAsync(
        @Body otpRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<UserModel>>

    @POST("customer/forgotPassword")
    fun forgotPassword(
        @Body otpRequest: JsonObject
    ): Deferred<Response<UserModel>>

    /**
     * Profile edits and getUserDetails both read back a UserModel, the same type the login calls
     * return.
     */
    @POST("customer/customerEdit")
    fun updateProfile(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<UserModel>>

    @POST("order/orderList")
    fun orderListAsync(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<OrderListModel>>

    @POST("customer/creditPoint")
    fun getCreditPoints(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<CreditModel>>

    @POST("customer/getUserReferralCode")
    fun getReferralCode(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<ReferralCodeModel>>

    @POST("order/getOrderDetails")
    fun orderDetailSync(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<OrderDetailModel>>

    @POST("customer/removeNotification")
    fun deleteNotification(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<FavModel>>

    @POST("customer/getUserDetails")
    fun getUserDetails(
        @Body jsonObject: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<UserModel>>

    @POST("customer/addAddress")
    fun addAddressAsync(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<AddressModel>>

    @POST("customer/editAddress")
    fun editAddressAsync(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<AddressModel>>

    @POST("customer/deliverySlot")
    fun getTimeSlot(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<TimeSlotModel>>

    @POST("customer/addressList")
    fun getAddressListAsync(
        @Body registerRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<AddressListModel>>

    @POST("customer/getRestaurantList")
    fun getRestaurantListAsync(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<RestaurantListModel>>

    /**
     * Favourite restaurants share RestaurantListModel with getRestaurantListAsync.
     */
    @POST("customer/favRestaurants")
    fun getFavResturant(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<RestaurantListModel>>

    @POST("customer/getRestaurantDetail")
    fun getRestaurantDetailsAsync(
        @Body detailRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<RestaurantDetailModel>>

    @POST("customer/getAllCuisines")
    fun getAllCuisines(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<CuisineModel>>

    @POST("customer/offerRestaurantList")
    fun getOfferRes(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<ViewAllResModel>>

    @POST("customer/getRestaurantOffer")
    fun restaurantOffer(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<RestaurantOffer>>

    @POST("customer/getDietaryType")
    fun getDiatryType(
        @Header("Authorization") auth: String?
    ): Deferred<Response<FoodTypeModel>>

    /**
     * Reads the same FoodTypeModel as getDiatryType, though the two calls use different paths.
     */
    @POST("customer/getFoodType")
    fun getFoodType(
        @Header("Authorization") auth: String?
    ): Deferred<Response<FoodTypeModel>>

    @POST("order/get_delivery_tips")
    fun getTip(
        @Header("Authorization") auth: String?
    ): Deferred<Response<TipResponse>>

    @POST("customer/getHome")
    fun getHomeAsync(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<HomeModel>>

    @POST("customer/getMenuList")
    fun getRestaurantMenuAsync(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<RestaurantMenuModel>>

    @POST("customer/searchRestaurant")
    fun searchRes(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<SearchModel>>

    @POST("customer/searchRestaurantDish")
    fun searchText(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<SearchModel>>

    /**
     * Hits customer/getAllOffer like getPromoList, but parses into RestaurantOffer.
     */
    @POST("customer/getAllOffer")
    fun ViewAllOffer(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<RestaurantOffer>>

    @POST("customer/searchDish")
    fun searchDish(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<SearchModel>>

    /**
     * Sits under the Restaurant/ prefix, while every other path here begins with customer/, order/
     * or the bare json.
     */
    @POST("Restaurant/getBanners")
    fun getBanners(
        @Body listRequest: JsonObject,@Header("Authorization") auth: String?
    ): Deferred<Response<BannerResponse>>
}
