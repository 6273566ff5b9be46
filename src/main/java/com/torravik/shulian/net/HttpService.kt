/*
 * Declares the app's backend API as a Retrofit interface, and Retrofit builds its implementation
 * at runtime from the annotations. Each method maps to one HTTP request. All but the last send a
 * form-encoded POST whose fields come straight from the passed map, and parse the body into VO
 * with a model type, or VO<Any> where the payload is not mapped. The returned RxJava Observable is
 * cold: nothing is sent until it is subscribed, and each subscription sends its own request. The
 * last method leaves the app's server and calls an outside IP lookup service by absolute URL.
 */
package com.torravik.shulian.net

import com.torravik.shulian.model.AddressList
import com.torravik.shulian.model.Announce
import com.torravik.shulian.model.Article
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.BaseInfo
import com.torravik.shulian.model.BindInfo
import com.torravik.shulian.model.Cart
import com.torravik.shulian.model.CateGory
import com.torravik.shulian.model.CustomerService
import com.torravik.shulian.model.Goods
import com.torravik.shulian.model.GoodsDetail
import com.torravik.shulian.model.HomeInfo
import com.torravik.shulian.model.Introduce
import com.torravik.shulian.model.Invitation
import com.torravik.shulian.model.IpInfo
import com.torravik.shulian.model.MenuList
import com.torravik.shulian.model.Message
import com.torravik.shulian.model.Notice
import com.torravik.shulian.model.OrderDetail
import com.torravik.shulian.model.OrderStatus
import com.torravik.shulian.model.Orders
import com.torravik.shulian.model.PayMessage
import com.torravik.shulian.model.PayPrice
import com.torravik.shulian.model.Personalization
import com.torravik.shulian.model.PromoteDetails
import com.torravik.shulian.model.Token
import com.torravik.shulian.model.UnReadMsg
import com.torravik.shulian.model.UserInfo
import com.torravik.shulian.model.VO
import com.torravik.shulian.model.Version
import com.torravik.shulian.model.Welfare
import com.torravik.shulian.model.WelfareDetail
import com.torravik.shulian.model.WifiGuide
import com.torravik.shulian.model.WifiInfo
import com.torravik.shulian.model.WifiList

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every path begins with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path the base URL carries; a base URL ending in /api/ still yields /v1/register at the
 * host root.
 */
interface HttpService {

    /**
     * Returns a Token on success, as findPassword, login and verifyLogin do, so all four parse
     * into the same model.
     */
    @FormUrlEncoded
    @POST("/v1/register")
    fun register(@FieldMap map: Map<String, String>): Observable<VO<Token>>

    @FormUrlEncoded
    @POST("/v1/findPassword")
    fun findPassword(@FieldMap map: Map<String, String>): Observable<VO<Token>>

    /**
     * The payload is typed Any, so it is not mapped to a model class; the same holds for every
     * VO<Any> method below.
     */
    @FormUrlEncoded
    @POST("/v1/sendCode")
    fun sendCode(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/login")
    fun login(@FieldMap map: Map<String, String>): Observable<VO<Token>>

    @FormUrlEncoded
    @POST("/v1/verifyLogin")
    fun verifyLogin(@FieldMap map: Map<String, String>): Observable<VO<Token>>


    @FormUrlEncoded
    @POST("/v1/loginOut")
    fun loginOut(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    /**
     * Reuses the Token model for its payload rather than a type of its own.
     */
    @FormUrlEncoded
    @POST("/v1/getUploadToken")
    fun getUploadToken(@FieldMap map: Map<String, String>): Observable<VO<Token>>


    @FormUrlEncoded
    @POST("/v1/alipayInfoEdit")
    fun alipayInfoEdit(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    /**
     * The method name and the path (appWithdrawal) differ; Retrofit takes the URL only from the
     * annotation, so renaming the method leaves the request unchanged.
     */
    @FormUrlEncoded
    @POST("/v1/appWithdrawal")
    fun withdrawal(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/bindingInfo")
    fun bindingInfo(@FieldMap map: Map<String, String>): Observable<VO<BindInfo>>


    @FormUrlEncoded
    @POST("/v1/introduce")
    fun introduce(@FieldMap map: Map<String, String>): Observable<VO<Introduce>>


    /**
     * The map's keys become form field names and both names and values are URL-encoded by
     * Retrofit; Kotlin's non-null String types keep null keys and values, which Retrofit rejects,
     * out of the map.
     */
    @FormUrlEncoded
    @POST("/v1/getUserInfo")
    fun getUserInfo(@FieldMap map: Map<String, String>): Observable<VO<UserInfo>>


    @FormUrlEncoded
    @POST("/v1/editInfo")
    fun editInfo(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/invitation")
    fun invitation(@FieldMap map: Map<String, String>): Observable<VO<Invitation>>


    @FormUrlEncoded
    @POST("/v1/promotion")
    fun promotion(@FieldMap map: Map<String, String>): Observable<VO<Any>>

    @FormUrlEncoded
    @POST("/v1/promoteDetails")
    fun promoteDetails(@FieldMap map: Map<String, String>): Observable<VO<PromoteDetails>>


    @FormUrlEncoded
    @POST("/v1/readMsg")
    fun readMsg(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/unreadMsgNum")
    fun unreadMsgNum(@FieldMap map: Map<String, String>): Observable<VO<UnReadMsg>>

    @FormUrlEncoded
    @POST("/v1/msgDetails")
    fun msgDetails(@FieldMap map: Map<String, String>): Observable<VO<Message>>


    /**
     * The model is written out in full because a bare Number would resolve to kotlin.Number, which
     * Kotlin imports by default.
     */
    @FormUrlEncoded
    @POST("/v1/getNumber")
    fun getNumber(@FieldMap map: Map<String, String>): Observable<VO<com.torravik.shulian.model.Number>>


    @FormUrlEncoded
    @POST("/v1/getVersion")
    fun getVersion(@FieldMap map: Map<String, String>): Observable<VO<Version>>

    @FormUrlEncoded
    @POST("/v1/userFeedback")
    fun userFeedback(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/getArticleCateGory")
    fun getArticleCateGory(@FieldMap map: Map<String, String>): Observable<VO<CateGory>>


    @FormUrlEncoded
    @POST("/v1/getArticleList")
    fun getArticleList(@FieldMap map: Map<String, String>): Observable<VO<Article>>


    @FormUrlEncoded
    @POST("/v1/getWelfareList")
    fun getWelfareList(@FieldMap map: Map<String, String>): Observable<VO<Welfare>>

    /**
     * Shares the PayPrice model with getPayPrice, which posts to a different path.
     */
    @FormUrlEncoded
    @POST("/v1/getPrice")
    fun getPrice(@FieldMap map: Map<String, String>): Observable<VO<PayPrice>>



    @FormUrlEncoded
    @POST("/v1/getWelfareDetail")
    fun getWelfareDetail(@FieldMap map: Map<String, String>): Observable<VO<WelfareDetail>>


    /**
     * Returns PayMessage, the same model as editOrder, createOrder, buyNowOrder and cartOrder.
     */
    @FormUrlEncoded
    @POST("/v1/welfareOrder")
    fun welfareOrder(@FieldMap map: Map<String, String>): Observable<VO<PayMessage>>


    @FormUrlEncoded
    @POST("/v1/getNoticeList")
    fun getNoticeList(@FieldMap map: Map<String, String>): Observable<VO<Notice>>


    @FormUrlEncoded
    @POST("/v1/announce")
    fun announce(@FieldMap map: Map<String, String>): Observable<VO<Announce>>


    @FormUrlEncoded
    @POST("/v1/getCustomerService")
    fun getCustomerService(@FieldMap map: Map<String, String>): Observable<VO<CustomerService>>

    /**
     * The method is named getWifiInfo but posts to wifiInfo; only the annotation decides the URL.
     */
    @FormUrlEncoded
    @POST("/v1/wifiInfo")
    fun getWifiInfo(@FieldMap map: Map<String, String>): Observable<VO<WifiInfo>>


    @FormUrlEncoded
    @POST("/v1/wifiList")
    fun wifiList(@FieldMap map: Map<String, String>): Observable<VO<WifiList>>

    @FormUrlEncoded
    @POST("/v1/wifiBinding")
    fun wifiBinding(@FieldMap map: Map<String, String>): Observable<VO<Any>>

    /**
     * Posts to getHasManyOrderList despite the shorter method name.
     */
    @FormUrlEncoded
    @POST("/v1/getHasManyOrderList")
    fun getOrdersList(@FieldMap map: Map<String, String>): Observable<VO<Orders>>


    @FormUrlEncoded
    @POST("/v1/getOrderDetail")
    fun getOrderDetail(@FieldMap map: Map<String, String>): Observable<VO<OrderDetail>>


    @FormUrlEncoded
    @POST("/v1/wifiRelieve")
    fun wifiRelieve(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/addressList")
    fun addressList(@FieldMap map: Map<String, String>): Observable<VO<AddressList>>


    @FormUrlEncoded
    @POST("/v1/createAddress")
    fun createAddress(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/delAddress")
    fun delAddress(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/editAddress")
    fun editAddress(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/wifiGuide")
    fun wifiGuide(@FieldMap map: Map<String, String>): Observable<VO<WifiGuide>>


    @FormUrlEncoded
    @POST("/v1/getBannerList")
    fun getBannerList(@FieldMap map: Map<String, String>): Observable<VO<Banner>>


    @FormUrlEncoded
    @POST("/v1/getHomeInfo")
    fun getHomeInfo(@FieldMap map: Map<String, String>): Observable<VO<HomeInfo>>


    @FormUrlEncoded
    @POST("/v1/getBaseInfo")
    fun getBaseInfo(@FieldMap map: Map<String, String>): Observable<VO<BaseInfo>>

    @FormUrlEncoded
    @POST("/v1/createMenu")
    fun createMenu(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    /**
     * Returns MenuList, which personalizedList also returns, so both lists parse into one model.
     */
    @FormUrlEncoded
    @POST("/v1/menuList")
    fun getMenuList(@FieldMap map: Map<String, String>): Observable<VO<MenuList>>

    /**
     * Editing an order yields PayMessage, unlike editMenu, editAddress and editInfo, which return
     * VO<Any>.
     */
    @FormUrlEncoded
    @POST("/v1/editOrder")
    fun editOrder(@FieldMap map: Map<String, String>): Observable<VO<PayMessage>>


    @FormUrlEncoded
    @POST("/v1/editMenu")
    fun editMenu(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/delMenu")
    fun delMenu(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/getPayPrice")
    fun getPayPrice(@FieldMap map: Map<String, String>): Observable<VO<PayPrice>>


    /**
     * Same CateGory model as getArticleCateGory; only the path separates goods categories from
     * article categories.
     */
    @FormUrlEncoded
    @POST("/v1/getGoodsCateGory")
    fun getGoodsCateGory(@FieldMap map: Map<String, String>): Observable<VO<CateGory>>


    @FormUrlEncoded
    @POST("/v1/getGoodsList")
    fun getGoodsList(@FieldMap map: Map<String, String>): Observable<VO<Goods>>


    @FormUrlEncoded
    @POST("/v1/getGoodsDetail")
    fun getGoodsDetail(@FieldMap map: Map<String, String>): Observable<VO<GoodsDetail>>


    /**
     * Creating a network and deleting one with delWifi both return VO<Any>; the stored networks
     * are read back only through wifiList.
     */
    @FormUrlEncoded
    @POST("/v1/createWifi")
    fun createWifi(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/cartAdd")
    fun cartAdd(@FieldMap map: Map<String, String>): Observable<VO<Any>>



    /**
     * Among the cart calls only cartList maps a model; cartAdd, cartRm and cartIncOrDec yield
     * VO<Any>.
     */
    @FormUrlEncoded
    @POST("/v1/cartList")
    fun cartList(@FieldMap map: Map<String, String>): Observable<VO<Cart>>


    @FormUrlEncoded
    @POST("/v1/cartRm")
    fun cartRm(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/cartIncOrDec")
    fun cartIncOrDec(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/delWifi")
    fun delWifi(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/createOrder")
    fun createOrder(@FieldMap map: Map<String, String>): Observable<VO<PayMessage>>


    @FormUrlEncoded
    @POST("/v1/buyNowOrder")
    fun buyNowOrder(@FieldMap map: Map<String, String>): Observable<VO<PayMessage>>


    @FormUrlEncoded
    @POST("/v1/checkedOrder")
    fun checkedOrder(@FieldMap map: Map<String, String>): Observable<VO<OrderStatus>>


    /**
     * Returns MenuList, not Personalization, although getPersonalization and editPersonalization
     * both use Personalization.
     */
    @FormUrlEncoded
    @POST("/v1/personalizedList")
    fun personalizedList(@FieldMap map: Map<String, String>): Observable<VO<MenuList>>

    @FormUrlEncoded
    @POST("/v1/personalizedEditor")
    fun personalizedEditor(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/personalizedDel")
    fun personalizedDel(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/personalizedAdd")
    fun personalizedAdd(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    /**
     * delOrder, delAddress, delMenu, delWifi and personalizedDel all return VO<Any>, so none of
     * the delete calls maps a payload.
     */
    @FormUrlEncoded
    @POST("/v1/delOrder")
    fun delOrder(@FieldMap map: Map<String, String>): Observable<VO<Any>>



    @FormUrlEncoded
    @POST("/v1/cartOrder")
    fun cartOrder(@FieldMap map: Map<String, String>): Observable<VO<PayMessage>>



    @FormUrlEncoded
    @POST("/v1/confirmReceipt")
    fun confirmReceipt(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/cancelOrder")
    fun cancelOrder(@FieldMap map: Map<String, String>): Observable<VO<Any>>


    @FormUrlEncoded
    @POST("/v1/personalized")
    fun getPersonalization(@FieldMap map: Map<String, String>): Observable<VO<Personalization>>

    /**
     * Unlike editMenu and editAddress, which return VO<Any>, this maps the reply into
     * Personalization, the same model getPersonalization reads.
     */
    @FormUrlEncoded
    @POST("/v1/personalizedEdit")
    fun editPersonalization(@FieldMap map: Map<String, String>): Observable<VO<Personalization>>


    @GET("http://api.ip138.com/query/")
    fun getIpInfo(@Query("datatype") datatype: String, @Query("token") token: String): Observable<IpInfo>

}
