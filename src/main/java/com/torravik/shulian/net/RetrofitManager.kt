/*
 * One entry point per backend call. Each public method packs its arguments into a string form map,
 * calls the matching HttpService method, and subscribes the caller's observer. The shared client
 * adds the stored token and sends requests for other hosts to the API host. All answers except the
 * IP lookup are VO-wrapped and split by BaseObserver into success and failure.
 */
package com.torravik.shulian.net

import com.torravik.shulian.App
import com.torravik.shulian.base.BaseObserver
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
import com.torravik.shulian.model.Introduce
import com.torravik.shulian.model.Invitation
import com.torravik.shulian.model.IpInfo
import com.torravik.shulian.model.MenuList
import com.torravik.shulian.model.Message
import com.torravik.shulian.model.Notice
import com.torravik.shulian.model.Number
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
import com.torravik.shulian.utils.SP

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

/**
 * Every request: the form fields named after the arguments, sent on an io thread, answered on the
 * main thread. The stored login token goes with each request in the "token" header.
 */
object RetrofitManager {

    /**
     * Built at the first call, when App.apiUrl is read, so App.onCreate must run first.
     * HttpUrl.get throws IllegalArgumentException on an empty or malformed address, and Retrofit
     * rejects a base whose path does not end in "/".
     */
    private val service: HttpService by lazy {
        val base = HttpUrl.get(App.apiUrl)
        // A connect or read that takes longer than 15 seconds ends in onError, which BaseObserver
        // reports as failure code -1.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // The token is read from SP on every request, so a stored or cleared token takes
                // effect on the next call without rebuilding the client. An empty token means no
                // header is sent.
                val token = SP.getString(SP.Key.TOKEN)
                if (token.isNotEmpty()) {
                    request.header("token", token)
                }
                // The IP lookup goes to the host the API setting names.
                val url = chain.request().url()
                // A request to any other host keeps its path and query but takes the base's
                // scheme, host and port. For example, a call to another host on port 8080 goes out
                // on the API host and the API port.
                if (url.host() != base.host()) {
                    request.url(url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build())
                }
                // The header and any new address are both in the built request before it proceeds,
                // and this runs once for each call.
                chain.proceed(request.build())
            }
            .build()
        // Gson reads the JSON bodies, and the RxJava2 adapter lets HttpService return Observables.
        Retrofit.Builder()
            .baseUrl(base)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(HttpService::class.java)
    }

    /**
     * subscribeOn(io) keeps the network work off the main thread, and observeOn(main) lets
     * observer callbacks touch views. subscribe(Observer) returns nothing, so every public method
     * returns Unit. To cancel, use the Disposable handed to onSubscribe, which BaseObserver passes
     * to disposable().
     */
    private fun <T> Observable<T>.go(observer: Observer<T>) =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)

    /**
     * Each value is sent as its toString: id 5 becomes "5". With a duplicate key, the last pair
     * wins: ("a" to 1, "a" to 2) gives a=2. No arguments gives an empty map.
     */
    private fun form(vararg fields: Pair<String, Any>) = fields.associate { it.first to it.second.toString() }

    /**
     * This takes a plain Observer because IpInfo is not VO-wrapped. Its two arguments are fixed
     * here, and the interceptor sends the call to the API host.
     */
    fun getIpInfo(observer: Observer<IpInfo>) = service.getIpInfo("jsonp", "").go(observer)

    /**
     * This and the other no-argument calls send an empty field map, and the user is known only
     * through the token header.
     */
    fun getBaseInfo(observer: BaseObserver<BaseInfo>) = service.getBaseInfo(form()).go(observer)

    /**
     * The answer type is Any. On code 200 with no data, BaseObserver passes a bare Any() to
     * success.
     */
    fun sendCode(observer: BaseObserver<Any>, mobile: String) = service.sendCode(form("mobile" to mobile)).go(observer)

    /**
     * This and the following Token calls do not store the token. The header appears only once
     * something saves it under SP.Key.TOKEN.
     */
    fun login(observer: BaseObserver<Token>, mobile: String, password: String) =
        service.login(form("mobile" to mobile, "password" to password)).go(observer)

    fun verifyLogin(observer: BaseObserver<Token>, mobile: String, code: String) =
        service.verifyLogin(form("mobile" to mobile, "code" to code)).go(observer)

    /**
     * An empty invite_code is still sent, as a field with an empty value.
     */
    fun register(observer: BaseObserver<Token>, mobile: String, password: String, code: String, invite_code: String) =
        service.register(form("mobile" to mobile, "password" to password, "code" to code, "invite_code" to invite_code)).go(observer)

    fun findPassword(observer: BaseObserver<Token>, mobile: String, code: String, password: String) =
        service.findPassword(form("mobile" to mobile, "code" to code, "password" to password)).go(observer)

    /**
     * The token header still goes with this call, because nothing here clears SP. App.exitLogin
     * does that on the device.
     */
    fun loginOut(observer: BaseObserver<Any>) = service.loginOut(form()).go(observer)

    fun getUploadToken(observer: BaseObserver<Token>) = service.getUploadToken(form()).go(observer)

    fun alipayInfoEdit(observer: BaseObserver<Any>, full_name: String, account: String, pros: String, cons: String) =
        service.alipayInfoEdit(form("full_name" to full_name, "account" to account, "pros" to pros, "cons" to cons)).go(observer)

    /**
     * money is a String, so the amount text is sent exactly as typed.
     */
    fun withdrawal(observer: BaseObserver<Any>, money: String) = service.withdrawal(form("money" to money)).go(observer)

    fun bindingInfo(observer: BaseObserver<BindInfo>, id: Int) = service.bindingInfo(form("id" to id)).go(observer)

    fun wifiBinding(observer: BaseObserver<Any>, id: Int, code: String) =
        service.wifiBinding(form("id" to id, "code" to code)).go(observer)

    fun wifiRelieve(observer: BaseObserver<Any>, id: Int) = service.wifiRelieve(form("id" to id)).go(observer)

    fun introduce(observer: BaseObserver<Introduce>) = service.introduce(form()).go(observer)

    fun getUserInfo(observer: BaseObserver<UserInfo>) = service.getUserInfo(form()).go(observer)

    fun editInfo(observer: BaseObserver<Any>, type: Int, value: String) =
        service.editInfo(form("type" to type, "value" to value)).go(observer)

    fun invitation(observer: BaseObserver<Invitation>) = service.invitation(form()).go(observer)

    fun promotion(observer: BaseObserver<Any>) = service.promotion(form()).go(observer)

    /**
     * date is passed through unchanged; this method does no formatting.
     */
    fun promoteDetails(observer: BaseObserver<PromoteDetails>, type: Int, date: String) =
        service.promoteDetails(form("type" to type, "date" to date)).go(observer)

    fun readMsg(observer: BaseObserver<Any>) = service.readMsg(form()).go(observer)

    fun unreadMsgNum(observer: BaseObserver<UnReadMsg>) = service.unreadMsgNum(form()).go(observer)

    /**
     * page and count are sent as decimal text and the server does the paging. BasePresenter keeps
     * a count of 10.
     */
    fun msgDetails(observer: BaseObserver<Message>, page: Int, count: Int) =
        service.msgDetails(form("page" to page, "count" to count)).go(observer)

    fun getNumber(observer: BaseObserver<Number>) = service.getNumber(form()).go(observer)

    fun getVersion(observer: BaseObserver<Version>, type: Int) = service.getVersion(form("type" to type)).go(observer)

    fun userFeedback(observer: BaseObserver<Any>, content: String) =
        service.userFeedback(form("content" to content)).go(observer)

    fun getArticleCateGory(observer: BaseObserver<CateGory>) = service.getArticleCateGory(form()).go(observer)

    fun getArticleList(observer: BaseObserver<Article>, cid: Int) = service.getArticleList(form("cid" to cid)).go(observer)

    fun getWelfareList(observer: BaseObserver<Welfare>, page: Int, count: Int) =
        service.getWelfareList(form("page" to page, "count" to count)).go(observer)

    fun getWelfareDetail(observer: BaseObserver<WelfareDetail>, id: Int) =
        service.getWelfareDetail(form("id" to id)).go(observer)

    fun getNoticeList(observer: BaseObserver<Notice>) = service.getNoticeList(form()).go(observer)

    fun announce(observer: BaseObserver<Announce>) = service.announce(form()).go(observer)

    fun getCustomerService(observer: BaseObserver<CustomerService>) = service.getCustomerService(form()).go(observer)

    fun getBannerList(observer: BaseObserver<Banner>, module: Int) = service.getBannerList(form("module" to module)).go(observer)

    /**
     * lng and lat stay strings, so the caller's precision is sent unchanged.
     */
    fun getWifiInfo(observer: BaseObserver<WifiInfo>, guid: String, lng: String, lat: String) =
        service.getWifiInfo(form("guid" to guid, "lng" to lng, "lat" to lat)).go(observer)

    fun wifiList(observer: BaseObserver<WifiList>, page: Int, count: Int) =
        service.wifiList(form("page" to page, "count" to count)).go(observer)

    fun wifiGuide(observer: BaseObserver<WifiGuide>) = service.wifiGuide(form()).go(observer)

    /**
     * All nine fields are always sent, and empty strings go as empty values.
     */
    fun createWifi(observer: BaseObserver<Any>, name: String, alias_name: String, password: String, lng: String, lat: String,
                   category: Int, signboard: String, numberboard: String, sceneboard: String) =
        service.createWifi(form("name" to name, "alias_name" to alias_name, "password" to password, "lng" to lng, "lat" to lat,
            "category" to category, "signboard" to signboard, "numberboard" to numberboard, "sceneboard" to sceneboard)).go(observer)

    fun delWifi(observer: BaseObserver<Any>, id: Int) = service.delWifi(form("id" to id)).go(observer)

    fun addressList(observer: BaseObserver<AddressList>, page: Int, count: Int) =
        service.addressList(form("page" to page, "count" to count)).go(observer)

    /**
     * state follows AddressList.Bean: 1 makes this the default address.
     */
    fun createAddress(observer: BaseObserver<Any>, name: String, phone: String, province: String, city: String, area: String,
                      address: String, state: Int) =
        service.createAddress(form("name" to name, "phone" to phone, "province" to province, "city" to city, "area" to area,
            "address" to address, "state" to state)).go(observer)

    /**
     * Same fields as createAddress, plus the id of the address to change.
     */
    fun editAddress(observer: BaseObserver<Any>, id: Int, name: String, phone: String, province: String, city: String,
                    area: String, address: String, state: Int) =
        service.editAddress(form("id" to id, "name" to name, "phone" to phone, "province" to province, "city" to city,
            "area" to area, "address" to address, "state" to state)).go(observer)

    fun delAddress(observer: BaseObserver<Any>, id: Int) = service.delAddress(form("id" to id)).go(observer)

    fun getGoodsCateGory(observer: BaseObserver<CateGory>) = service.getGoodsCateGory(form()).go(observer)

    fun getGoodsList(observer: BaseObserver<Goods>, cid: Int, page: Int, count: Int) =
        service.getGoodsList(form("cid" to cid, "page" to page, "count" to count)).go(observer)

    fun getGoodsDetail(observer: BaseObserver<GoodsDetail>, id: Int) = service.getGoodsDetail(form("id" to id)).go(observer)

    fun cartAdd(observer: BaseObserver<Any>, gid: Int, aid: Int, wid: Int, num: Int) =
        service.cartAdd(form("gid" to gid, "aid" to aid, "wid" to wid, "num" to num)).go(observer)

    fun cartList(observer: BaseObserver<Cart>) = service.cartList(form()).go(observer)

    /**
     * ids is one String, so joining several ids is up to the caller; no format is imposed here.
     */
    fun cartRm(observer: BaseObserver<Any>, ids: String) = service.cartRm(form("ids" to ids)).go(observer)

    fun cartIncOrDec(observer: BaseObserver<Any>, id: Int, type: Int) =
        service.cartIncOrDec(form("id" to id, "type" to type)).go(observer)

    fun getPrice(observer: BaseObserver<PayPrice>, id: String) = service.getPrice(form("id" to id)).go(observer)

    fun getPayPrice(observer: BaseObserver<PayPrice>, sub_type: Int, ids: String, num: Int) =
        service.getPayPrice(form("sub_type" to sub_type, "ids" to ids, "num" to num)).go(observer)

    /**
     * pay_price is a String, so the amount goes exactly as given. A Double would pass through
     * toString, where 0.1 + 0.2 prints as 0.30000000000000004.
     */
    fun buyNowOrder(observer: BaseObserver<PayMessage>, wifi_id: Int, addr_id: Int, sub_type: Int, pay_type: Int,
                    pay_price: String, aid: String, num: Int, remark: String) =
        service.buyNowOrder(form("wifi_id" to wifi_id, "addr_id" to addr_id, "sub_type" to sub_type, "pay_type" to pay_type,
            "pay_price" to pay_price, "aid" to aid, "num" to num, "remark" to remark)).go(observer)

    fun welfareOrder(observer: BaseObserver<PayMessage>, sub_type: Int, pay_type: Int, pay_price: String, welfare_id: String,
                     num: Int, remark: String) =
        service.welfareOrder(form("sub_type" to sub_type, "pay_type" to pay_type, "pay_price" to pay_price,
            "welfare_id" to welfare_id, "num" to num, "remark" to remark)).go(observer)

    fun cartOrder(observer: BaseObserver<PayMessage>, addr_id: Int, sub_type: Int, pay_type: Int, pay_price: String,
                  cart_ids: String, remark: String) =
        service.cartOrder(form("addr_id" to addr_id, "sub_type" to sub_type, "pay_type" to pay_type, "pay_price" to pay_price,
            "cart_ids" to cart_ids, "remark" to remark)).go(observer)

    fun createOrder(observer: BaseObserver<PayMessage>, addr_id: Int, sub_type: Int, pay_type: Int, pay_price: String,
                    order_id: String, remark: String) =
        service.createOrder(form("addr_id" to addr_id, "sub_type" to sub_type, "pay_type" to pay_type,
            "pay_price" to pay_price, "order_id" to order_id, "remark" to remark)).go(observer)

    fun editOrder(observer: BaseObserver<PayMessage>, id: Int, wifi_id: Int, addr_id: Int, pay_type: Int, remark: String) =
        service.editOrder(form("id" to id, "wifi_id" to wifi_id, "addr_id" to addr_id, "pay_type" to pay_type,
            "remark" to remark)).go(observer)

    fun checkedOrder(observer: BaseObserver<OrderStatus>, order_number: String) =
        service.checkedOrder(form("order_number" to order_number)).go(observer)

    fun getOrdersList(observer: BaseObserver<Orders>, is_pay: Int, page: Int, count: Int) =
        service.getOrdersList(form("is_pay" to is_pay, "page" to page, "count" to count)).go(observer)

    /**
     * id and order_no are both always sent, even when one of them is 0 or empty.
     */
    fun getOrderDetail(observer: BaseObserver<OrderDetail>, id: Int, order_no: String) =
        service.getOrderDetail(form("id" to id, "order_no" to order_no)).go(observer)

    fun cancelOrder(observer: BaseObserver<Any>, id: Int) = service.cancelOrder(form("id" to id)).go(observer)

    fun confirmReceipt(observer: BaseObserver<Any>, id: Int) = service.confirmReceipt(form("id" to id)).go(observer)

    fun delOrder(observer: BaseObserver<Any>, id: Int) = service.delOrder(form("id" to id)).go(observer)

    /**
     * This overload sends no personalized field at all; the next one adds it.
     */
    fun getPersonalization(observer: BaseObserver<Personalization>) = service.getPersonalization(form()).go(observer)

    fun getPersonalization(observer: BaseObserver<Personalization>, personalized: Int) =
        service.getPersonalization(form("personalized" to personalized)).go(observer)

    fun editPersonalization(observer: BaseObserver<Personalization>, personalized: Int) =
        service.editPersonalization(form("personalized" to personalized)).go(observer)

    /**
     * The overloads are chosen by the third argument's type: editPersonalization(o, 1, "2") sends
     * title=2, and editPersonalization(o, 1, 2) sends constitute=2.
     */
    fun editPersonalization(observer: BaseObserver<Personalization>, personalized: Int, title: String) =
        service.editPersonalization(form("personalized" to personalized, "title" to title)).go(observer)

    fun editPersonalization(observer: BaseObserver<Personalization>, personalized: Int, constitute: Int) =
        service.editPersonalization(form("personalized" to personalized, "constitute" to constitute)).go(observer)

    fun personalizedList(observer: BaseObserver<MenuList>, personalized: Int) =
        service.personalizedList(form("personalized" to personalized)).go(observer)

    fun personalizedAdd(observer: BaseObserver<Any>, personalized: Int, name: String, price: String, img: String, content: String) =
        service.personalizedAdd(form("personalized" to personalized, "name" to name, "price" to price, "img" to img,
            "content" to content)).go(observer)

    /**
     * The item is named by id in place of personalized.
     */
    fun personalizedEditor(observer: BaseObserver<Any>, id: Int, name: String, price: String, img: String, content: String) =
        service.personalizedEditor(form("id" to id, "name" to name, "price" to price, "img" to img,
            "content" to content)).go(observer)

    fun personalizedDel(observer: BaseObserver<Any>, id: Int) = service.personalizedDel(form("id" to id)).go(observer)
}
