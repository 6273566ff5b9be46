/*
 * Shows one order's details and lets the user cancel it, or pay for it when it is still unpaid.
 * initData attaches the presenter, registers for EventBus and requests the order. Each presenter
 * callback then hides the loading indicator and updates the views. Cancelling or paying leads to a
 * status check through checkedOrder and a reload through getOrderDetail. The id and orderNo fields
 * are the state these calls share. onDestroy undoes the attach and the register from initData.
 */
package com.torravik.shulian.ui.orderDetail

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.NumberUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.OrderDetail
import com.torravik.shulian.model.OrderStatus
import com.torravik.shulian.model.PayMessage
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.torravik.shulian.utils.PayUtil
import com.tencent.mm.opensdk.modelpay.PayReq

import kotlinx.android.synthetic.main.activity_order_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetailActivity : BaseActivity(), OrderDetailContact.View {

    /**
     * Attached in initData and detached in onDestroy; every request below goes through it and
     * comes back through the OrderDetailContact.View methods.
     */
    val presenter = OrderDetailPresenter()
    private var adapter: ProductAdapter? = null
    /**
     * The adapter holds this same list, so the list is changed in place and then
     * notifyDataSetChanged is called, not replaced.
     */
    private val list = ArrayList<OrderDetail.GoodsInfo>()

    private var id = 0
    /**
     * Starts from the intent extras, is replaced by the order number returned from editOrder, and
     * is used for every later getOrderDetail and checkedOrder call.
     */
    private var orderNo = ""

    override fun layoutId(): Int = R.layout.activity_order_detail

    override fun initData() {

        presenter.attachView(this)
        EventBus.getDefault().register(this)

        // With no extras, no request is made and no loading indicator is shown.
        intent?.extras?.let {
            id = it.getInt("id", 0)
            orderNo = it.getString("orderNo", "")

            showLoading()
            presenter.getOrderDetail(id, orderNo)
        }

        iv_back.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }

        })

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        adapter = ProductAdapter(mContext, list, R.layout.item_product)
        mRecyclerView.adapter = adapter
    }

    override fun getOrderDetailSuccess(data: OrderDetail) {
        hideLoading {

            // Only is_pay 0 shows the message, shadow and bottom bar with the cancel and pay
            // buttons; 1, 2 and 3 hide them and only change the status text; any other value
            // leaves the views as they were.
            when (data.info.is_pay) {
                0 -> {
                    tv_status.text = "待支付"
                    tv_message.visibility = View.VISIBLE
                    shadow.visibility = View.VISIBLE
                    cl_bottom.visibility = View.VISIBLE

                    // Treated as seconds: a difference of 900 becomes 900000 ms and shows as
                    // "15分00秒".
                    val time = data.info.update_at - data.info.create_at

                    SpanUtils.with(tv_message)
                            .append("商品将预留")
                            .append("15分钟").setForegroundColor(ColorUtils.getColor(R.color.colorFFF000))
                            .append(",将于")
                            .append(TimeUtils.millis2String(time * 1000, "mm分ss秒")).setForegroundColor(ColorUtils.getColor(R.color.colorFFF000))
                            .append("后自动取消。")
                            .appendLine()
                            .append("需支付¥" + NumberUtils.format(data.info.pay_price, 2))
                            .create()
                    // The integer part gets a larger font than the decimals: 12.5 formats as
                    // "12.50" and splits into "12" at size 27 and ".50" at size 15.
                    SpanUtils.with(tv_all_price)
                            .append("¥").setFontSize(15, true)
                            .append(NumberUtils.format(data.info.pay_price, 2).split(".")[0]).setFontSize(27, true)
                            .append("." + NumberUtils.format(data.info.pay_price, 2).split(".")[1]).setFontSize(15, true)
                            .create()


                    // Listeners are set again on each reload, and each new one replaces the last,
                    // so they always use the latest data.info.
                    iv_cancel_order.setOnClickListener(object : CustomClickListener {
                        override fun onCustomClick(v: View) {
                            showLoading()
                            presenter.cancelOrder(data.info.id)
                        }
                    })

                    iv_submit_order.setOnClickListener(object : CustomClickListener {
                        override fun onCustomClick(v: View) {
                            showLoading()
                            // Pay type 1 when rb_zfb is checked and 2 otherwise, the same codes
                            // that pay_type uses below to pick the radio button.
                            presenter.editOrder(
                                    data.info.id,
                                    data.info.wid,
                                    data.info.lid,
                                    if (rb_zfb.isChecked) 1 else 2,
                                    data.info.remark
                            )
                        }
                    })

                }
                1 -> {
                    tv_status.text = "完成支付"
                    tv_message.visibility = View.GONE
                    shadow.visibility = View.GONE
                    cl_bottom.visibility = View.GONE
                }
                2 -> {
                    tv_status.text = "已退款"
                    tv_message.visibility = View.GONE
                    shadow.visibility = View.GONE
                    cl_bottom.visibility = View.GONE
                }
                3 -> {
                    tv_status.text = "已取消"
                    tv_message.visibility = View.GONE
                    shadow.visibility = View.GONE
                    cl_bottom.visibility = View.GONE
                }
            }

            list.clear()
            list.addAll(data.info.goodsInfo)
            adapter?.notifyDataSetChanged()

            et_remark.setText(data.info.remark)

            tv_price.text = "¥" + NumberUtils.format(data.info.pay_price, 2)
            tv_discount.text = "¥" + NumberUtils.format(data.info.discount_fee, 2)

            SpanUtils.with(tv_all_price_)
                    .append("合计").setForegroundColor(ColorUtils.getColor(R.color.color333333))
                    .append("¥" + NumberUtils.format(data.info.pay_price, 2))
                    .create()

            // A pay_type other than 1 or 2 leaves the radio buttons as they are.
            when (data.info.pay_type) {
                1 -> {
                    rb_zfb.isChecked = true
                }
                2 -> {
                    rb_wx.isChecked = true
                }
            }

            // The address is only filled in when the first goods item's goods_type is not 2.
            if (list[0].goods_type != 2) {
                SpanUtils.with(tv_address)
                        .append(data.info.addrInfo.name + " " + data.info.addrInfo.phone)
                        .setLineHeight(60)
                        .appendLine()
                        .append(
                                data.info.addrInfo.province +
                                        data.info.addrInfo.city +
                                        data.info.addrInfo.area +
                                        data.info.addrInfo.address
                        )
                        .setLineHeight(60)
                        .create()
            }
        }
    }

    override fun getOrderDetailFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    /**
     * The loading indicator stays up here and is hidden when the reload's result arrives. This
     * activity's own subscriber ignores type 2 events.
     */
    override fun cancelOrderSuccess(msg: String) {
        presenter.getOrderDetail(id, orderNo)
        EventBus.getDefault().post(Event(2, 0, ""))
    }

    override fun cancelOrderFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun editOrderSuccess(data: PayMessage) {
        hideLoading {
            // Saved before paying, so the status check and the reload after payment use the new
            // order number.
            orderNo = data.info.order_no
            val info = data.info.info

            if (rb_zfb.isChecked) {
                // Once the payment flow reports back, re-check the order status after a short delay
                PayUtil.payWithAl(mContext as Activity, info.biz_content, Handler(Looper.getMainLooper(), Handler.Callback {

                    showLoading()
                    Handler(Looper.getMainLooper()).postDelayed({ presenter.checkedOrder(orderNo) }, 1000)

                    true
                }))
            } else if (rb_wx.isChecked) {
                // Copies the server's payment fields one to one into the PayReq. No re-check is
                // scheduled in this branch; function() re-checks when an Event of type 1 arrives.
                val req = PayReq()
                req.appId = info.appid
                req.partnerId = info.partnerid
                req.prepayId = info.prepayid
                req.nonceStr = info.noncestr
                req.timeStamp = info.timestamp
                req.packageValue = info.`package`
                req.sign = info.sign
                PayUtil.payWithWx(mContext, req)
            }
        }
    }

    override fun editOrderFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun checkedOrderSuccess(data: OrderStatus) {
        hideLoading {
            // Only status 1 counts as paid: it reloads the order and posts the same type 2 event
            // as a cancel. Any other status shows the failure toast.
            if (data.info.status == 1) {
                CustomToast.success("支付成功")
                presenter.getOrderDetail(id, orderNo)
                EventBus.getDefault().post(Event(2, 0, ""))
            } else {
                CustomToast.error("支付失败")
            }
        }
    }

    override fun checkedOrderFail(msg: String) {
        hideLoading {
            CustomToast.error("支付失败")
        }
    }

    // Event type 1: re-check the payment status of the current order after a delay
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun function(event: Event) {
        // Other event types, including the type 2 this activity posts itself, do nothing here.
        when (event.type) {
            1 -> {
                showLoading()
                // Uses orderNo as it stands now, which is the number set by editOrderSuccess if a
                // payment was started.
                Handler(mainLooper).postDelayed({ presenter.checkedOrder(orderNo) }, 1000)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // Pairs with the register in initData.
        EventBus.getDefault().unregister(this)
    }
}
