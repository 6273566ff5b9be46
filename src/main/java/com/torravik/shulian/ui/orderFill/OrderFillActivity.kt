/*
 * Checkout screen that reads the goods and an order type from the launching Intent, then asks the
 * presenter for the payable price and, except for type 2, for the address list. On submit it
 * validates the form and creates the order through one of four presenter calls chosen by type.
 * createOrderSuccess stores orderNo and starts payment with either PayUtil.payWithAl or a WeChat
 * PayReq. After a one-second delay, presenter.checkedOrder then decides between simply closing and
 * opening OrderDetailActivity. allPrice, ids, num and orderNo are shared state that earlier
 * callbacks fill and later ones read.
 */
package com.torravik.shulian.ui.orderFill

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NumberUtils
import com.blankj.utilcode.util.SpanUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.AddressList
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.OrderInfo
import com.torravik.shulian.model.OrderStatus
import com.torravik.shulian.model.PayMessage
import com.torravik.shulian.model.PayPrice
import com.torravik.shulian.ui.address.AddressActivity
import com.torravik.shulian.ui.orderDetail.OrderDetailActivity
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.torravik.shulian.utils.PayUtil
import com.torravik.shulian.widget.NavigationBar
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.tencent.mm.opensdk.modelpay.PayReq
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderFillActivity : BaseActivity(), OrderFillContact.View {

    private val presenter = OrderFillPresenter()
    private var adapter : ProductAdapter?= null
    private val list = arrayListOf<OrderInfo>()
    private var address: AddressList.Bean ?= null
    /**
     * Comma-joined order ids sent to the price and order calls; for type 4 it holds only the
     * single "id" extra.
     */
    private var ids = StringBuffer()
    /**
     * Sum of num over the listed items; it stays 0 for type 4.
     */
    private var num = 0
    /**
     * Total fee set by getPayPriceSuccess; it stays 0.0 until that callback runs, and whatever it
     * holds is what submit sends.
     */
    private var allPrice = 0.0
    /**
     * Order kind read from the "type" extra; it selects the price request, whether an address is
     * required and which create-order call is made.
     */
    private var type = 1
    /**
     * Set in createOrderSuccess and read by both status checks, so a check only targets the order
     * most recently created here.
     */
    private var orderNo = ""

    override fun initData() {
        KeyboardUtils.fixAndroidBug5497(this)

        // The presenter is attached and the EventBus registered here, and both are released in
        // onDestroy.
        presenter.attachView(this)
        EventBus.getDefault().register(this)

        findViewById<NavigationBar>(R.id.mNavigation).setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })

        intent?.let {
            val extras = it.extras
            if(extras!=null){
                type = extras.getInt("type")
                // The "data" extra must be an ArrayList of OrderInfo; the same list backs the
                // adapter, so the rows show exactly these items.
                list.addAll(extras.getSerializable("data") as ArrayList<OrderInfo>)

                if(type == 4){
                    ids.append(extras.getInt("id"))
                    presenter.getPayPrice(ids.toString())
                }else{
                    // For order_id 5 and 7 this builds ",5,7", and deleteCharAt(0) trims it to
                    // "5,7"; num becomes the sum of their num values.
                    list.forEach {
                        ids.append(","+it.order_id)
                        num += it.num
                    }
                    ids.deleteCharAt(0)
                    presenter.getPayPrice(type, ids.toString(), num)
                }

                // Types 1, 3 and 4 need a delivery address, so the card is shown and the address
                // list is fetched to preselect one; type 2 hides the card and skips the fetch.
                when(type){
                    1, 3, 4 ->{
                        findViewById<CardView>(R.id.cv_address).visibility = View.VISIBLE
                        presenter.getAddressList()
                    }
                    2 -> {
                        findViewById<CardView>(R.id.cv_address).visibility = View.GONE
                    }
                }
            }
        }

        findViewById<CardView>(R.id.cv_address).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(AddressActivity::class.java, 200, null)
            }
        })

        findViewById<ImageView>(R.id.iv_submit_order).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {

                // Validation returns early with a warning toast before showLoading, so a rejected
                // submit leaves no loading state to clear.
                when(type){
                    1, 3, 4 ->{
                        if(address == null){
                            CustomToast.warning("请选择收货地址")
                            return
                        }
                        if(!findViewById<RadioButton>(R.id.rb_zfb).isChecked && !findViewById<RadioButton>(R.id.rb_wx).isChecked){
                            CustomToast.warning("请选择支付方式")
                            return
                        }
                    }
                    2 ->{
                        if(!findViewById<RadioButton>(R.id.rb_zfb).isChecked && !findViewById<RadioButton>(R.id.rb_wx).isChecked){
                            CustomToast.warning("请选择支付方式")
                            return
                        }
                    }
                }

                showLoading()

                // The payment method is passed as 1 when rb_zfb is checked and 2 otherwise; the
                // other numeric arguments differ per branch and are passed as they stand.
                when(type){
                    1 ->{
                        presenter.buyNowOrder(
                            list[0].wid,
                            address!!.id,
                            1,
                            if (findViewById<RadioButton>(R.id.rb_zfb).isChecked) 1 else 2,
                            allPrice.toString(),
                            ids.toString(),
                            num,
                            findViewById<REditText>(R.id.et_remark).text.toString()
                        )
                    }
                    2 ->{
                        presenter.welfareOrder(
                            1,
                            if (findViewById<RadioButton>(R.id.rb_zfb).isChecked) 1 else 2,
                            allPrice.toString(),
                            ids.toString(),
                            num,
                            findViewById<REditText>(R.id.et_remark).text.toString()
                        )
                    }
                    3 ->{
                        presenter.cartOrder(
                            address!!.id,
                            2,
                            if (findViewById<RadioButton>(R.id.rb_zfb).isChecked) 1 else 2,
                            allPrice.toString(),
                            ids.toString(),
                            findViewById<REditText>(R.id.et_remark).text.toString()
                        )
                    }
                    4 ->{
                        presenter.createOrder(
                            address!!.id,
                            3,
                            if (findViewById<RadioButton>(R.id.rb_zfb).isChecked) 1 else 2,
                            allPrice.toString(),
                            ids.toString(),
                            findViewById<REditText>(R.id.et_remark).text.toString()
                        )
                    }
                }
            }
        })

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mContext)
        adapter = ProductAdapter(mContext, list, R.layout.item_product)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 200 matches the one used when opening AddressActivity from the address
        // card.
        when(requestCode){
            200 ->{
                when(resultCode){
                    200 ->{
                        // Result code 200 carries the chosen address; any other result code leaves
                        // the current address unchanged.
                        address = data?.getSerializableExtra("address") as AddressList.Bean
                        updateAddress()
                    }
                }
            }
        }
    }

    private fun updateAddress(){
        findViewById<TextView>(R.id.tv_area).text = address?.province+""+address?.city+""+address?.area
        findViewById<TextView>(R.id.tv_address).text = address?.address
        findViewById<TextView>(R.id.tv_message).text = address?.name + "  " + address?.phone

        // State 1 shows the tv_default badge; it is the same flag used for preselection in
        // getAddressListSuccess.
        if(address?.state == 1){
            findViewById<RTextView>(R.id.tv_default).visibility = View.VISIBLE
        }else{
            findViewById<RTextView>(R.id.tv_default).visibility = View.GONE
        }
    }

    override fun getAddressListSuccess(data: AddressList) {
        // The last entry with state 1 wins; if none has it, address stays null and submit for
        // types 1, 3 and 4 is refused until one is picked.
        data.info.list.forEach {
            if(it.state == 1){
                address = it
                updateAddress()
            }
        }
    }

    override fun getAddressListFail(msg: String) {
        CustomToast.error(msg)
    }

    override fun getPayPriceSuccess(data: PayPrice) {
        allPrice = data.info.total_fee
        findViewById<TextView>(R.id.tv_price).text = "¥"+NumberUtils.format(data.info.goods_fee, 2)
        findViewById<TextView>(R.id.tv_discount).text = "¥"+NumberUtils.format(data.info.discount_fee, 2)
        SpanUtils.with(findViewById<TextView>(R.id.tv_all_price_))
            .append("合计")
            .setForegroundColor(ColorUtils.getColor(R.color.color333333))
            .append("¥"+NumberUtils.format(data.info.total_fee, 2))
            .create()
        // For allPrice 3.5 the formatted "3.50" is shown as a size-15 "¥", a size-27 "3" and a
        // size-15 ".50".
        SpanUtils.with(findViewById<TextView>(R.id.tv_all_price))
            .append("¥")
            .setFontSize(15, true)
            .append(NumberUtils.format(allPrice, 2).split(".")[0])
            .setFontSize(27, true)
            .append("."+NumberUtils.format(allPrice, 2).split(".")[1])
            .setFontSize(15, true)
            .create()
    }

    override fun getPayPriceFail(msg: String) {
        CustomToast.error(msg)
    }

    override fun createOrderSuccess(data: PayMessage) {
        // Everything runs after the loading dialog is hidden; types 3 and 4 also post an Event
        // with type 3 and 2 respectively before payment starts.
        hideLoading {
            if(type == 3)
                EventBus.getDefault().post(Event(3, 0, ""))
            if(type == 4)
                EventBus.getDefault().post(Event(2, 0, ""))

            orderNo = data.info.order_no
            // Only the checked radio button decides the payment route; if neither is checked
            // nothing is launched, a case the submit validation prevents.
            if(findViewById<RadioButton>(R.id.rb_zfb).isChecked) {
                PayUtil.payWithAl(mContext as Activity, data.info.info.biz_content, Handler(Looper.getMainLooper(), Handler.Callback {
                    // Query the order status shortly after the Alipay result arrives
                    showLoading()
                    Handler(Looper.getMainLooper()).postDelayed({
                        presenter.checkedOrder(orderNo)
                    }, 1000)

                    return@Callback true
                }))
            }else if(findViewById<RadioButton>(R.id.rb_wx).isChecked){
                // The PayReq is filled field by field from the order response's info and then
                // handed to PayUtil.payWithWx.
                val req = PayReq()
                req.appId = data.info.info.appid
                req.partnerId = data.info.info.partnerid
                req.prepayId = data.info.info.prepayid
                req.nonceStr = data.info.info.noncestr
                req.timeStamp = data.info.info.timestamp
                req.packageValue = data.info.info.`package`
                req.sign = data.info.info.sign
                PayUtil.payWithWx(mContext, req)
            }
        }
    }

    override fun createOrderFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun checkedOrderSuccess(data: OrderStatus) {
        hideLoading {
            // Status 1 counts as paid and just closes; any other status shows a failure toast and
            // opens OrderDetailActivity for orderNo before closing.
            if(data.info.status == 1){
                CustomToast.success("支付成功")
            }else{
                CustomToast.error("支付失败")

                val bundle = Bundle()
                bundle.putString("orderNo", orderNo)
                startActivity(OrderDetailActivity::class.java, bundle)
            }
            finishAfterTransition()
        }
    }

    override fun checkedOrderFail(msg: String) {
        // A failed status query is treated like an unpaid order, with the same toast, the detail
        // screen and the close.
        hideLoading {
            CustomToast.error("支付失败")

            val bundle = Bundle()
            bundle.putString("orderNo", orderNo)
            startActivity(OrderDetailActivity::class.java, bundle)
            finishAfterTransition()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun function(event: Event) {
        // Only event type 1 is handled; it triggers the same one-second-delayed status check used
        // after the payWithAl callback.
        when(event.type){
            1 ->{
                showLoading()
                Handler(mainLooper).postDelayed({
                    presenter.checkedOrder(orderNo)
                }, 1000)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching and unregistering here pairs with initData, so no presenter result or Event
        // reaches a destroyed Activity.
        presenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    override fun layoutId() = R.layout.activity_order_fill
}
