/*
 * Shows a product page in one of two modes, chosen by the "type" extra: goods (1), with
 * specification and Wi-Fi pickers, a cart badge and add-to-cart, or welfare (2), with only a
 * price, a description and a buy button. initData wires the click listeners first, then reads the
 * extras and asks ProductPresenter for the detail. The presenter answers through the
 * ProductContact.View callbacks, which fill the banner, title, price and HTML body. The loaded
 * goods, the chosen Wi-Fi and the welfare info sit in fields that the buy and cart buttons read
 * later, so those buttons act only on what has arrived so far. The presenter view and the EventBus
 * subscription are attached in initData and released in onDestroy.
 */
package com.torravik.shulian.ui.product

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.CloneUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.GoodsDetail
import com.torravik.shulian.model.Number
import com.torravik.shulian.model.OrderInfo
import com.torravik.shulian.model.WelfareDetail
import com.torravik.shulian.model.WifiList
import com.torravik.shulian.ui.cart.CartActivity
import com.torravik.shulian.ui.orderFill.OrderFillActivity
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_product.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProductActivity : BaseActivity(), ProductContact.View {
    private val presenter = ProductPresenter()
    /**
     * type 1商品 2福利
     */
    private var type: Int = 1
    /**
     * Replaced wholesale by the specification popup's choice; its goodsAttr entries carry the
     * select flag and count that buy and add-to-cart read.
     */
    var goods: GoodsDetail.Info? = null
    private var welfare: WelfareDetail.Info? = null
    /**
     * Set only by the Wi-Fi popup, so it stays null until the user picks one, which blocks both
     * buy and add-to-cart in goods mode.
     */
    var wifi: WifiList.Bean? = null

    override fun layoutId() = R.layout.activity_product

    /**
     * Listeners are registered before the extras are read, so they exist even when no extras
     * arrive and no detail is requested.
     */
    override fun initData() {
        presenter.attachView(this)
        EventBus.getDefault().register(this)

        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })
        tv_specification.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Nothing to choose from until the goods have loaded.
                if (goods == null) return
                XPopup.Builder(mContext)
                    .hasBlurBg(true)
                    .autoFocusEditText(false)
                    .asCustom(SpecificationPopup(mContext).apply {
                        // The popup edits a deep copy, so goods changes only when the choose
                        // callback hands back a result, not when the popup is dismissed.
                        goodsInfo = CloneUtils.deepClone(goods, GoodsDetail.Info::class.java)
                        choose = object : SpecificationPopup.Choose {
                            override fun choose(goodsInfo: GoodsDetail.Info) {
                                goods = goodsInfo
                                // Every selected attribute is applied in turn, so if several were
                                // marked, the last one's price and title stay on screen.
                                goods?.goodsAttr?.forEachIndexed { _, bean ->
                                    if (bean.select) {
                                        updateAttr(bean)
                                    }
                                }
                            }
                        }
                    })
                    .show()
            }
        })
        tv_wifi.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                XPopup.Builder(mContext)
                    .hasBlurBg(true)
                    .autoFocusEditText(false)
                    .asCustom(MyWifiListPopup(mContext).apply {
                        choose = object : MyWifiListPopup.Choose {
                            override fun choose(myWifi: WifiList.Bean) {
                                wifi = myWifi
                                // For example, alias "Home" and name "AP1" show as "Home(AP1)".
                                tv_wifi.text = "${wifi?.alias_name}(${wifi?.name})"
                            }
                        }
                    })
                    .show()
            }
        })
        tv_service.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                XPopup.Builder(mContext)
                    .hasBlurBg(true)
                    .asCustom(ServicePopup(mContext))
                    .show()
            }
        })
        tv_cart.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(CartActivity::class.java)
            }
        })
        iv_join_cart.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                if (wifi != null) {
                    // Only the first selected attribute is used; the return leaves onCustomClick,
                    // so the specification warning shows only when none is selected or goods has
                    // not loaded.
                    goods?.goodsAttr?.forEachIndexed { _, attr ->
                        if (attr.select) {
                            showLoading()
                            // attr.count is the quantity set in the specification popup, reset to
                            // 1 when the detail loads.
                            presenter.cartAdd(attr.goods_id, attr.id, wifi?.id!!, attr.count)
                            return
                        }
                    }
                    CustomToast.warning("请选择规格")
                } else {
                    CustomToast.warning("请选择WiFi")
                }
            }
        })
        iv_buy.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Any type other than 1 or 2, including 0 from a missing extra, makes this button
                // do nothing.
                if (type == 1) {
                    if (wifi != null) {
                        goods?.goodsAttr?.forEachIndexed { _, attr ->
                            if (attr.select) {
                                val bundle = Bundle()
                                bundle.putInt("type", type)
                                // The order screen receives a one-item list, carrying the Wi-Fi
                                // name, alias and QR code along with the chosen attribute.
                                bundle.putSerializable("data", arrayListOf(
                                    OrderInfo(attr.id, wifi?.id!!, attr.count, goods?.name.toString(),
                                        attr.price, attr.img, attr.attr_title,
                                        wifi?.name.toString(), wifi?.alias_name.toString(), wifi?.qr_code.toString())
                                ))
                                startActivity(OrderFillActivity::class.java, bundle)
                                return
                            }
                        }
                        CustomToast.warning("请选择规格")
                    } else {
                        CustomToast.warning("请选择WiFi")
                    }
                } else if (type == 2) {
                    // If the welfare detail has not loaded, welfare is null and nothing happens.
                    welfare?.apply {
                        val bundle = Bundle()
                        bundle.putInt("type", this@ProductActivity.type)
                        bundle.putSerializable("data", arrayListOf(
                            OrderInfo(id, 0, number, welfare_name, member_price, image, "", "", "", "")
                        ))
                        startActivity(OrderFillActivity::class.java, bundle)
                    }
                }
            }
        })

        // Loading is shown only when extras exist; the matching hideLoading runs in a success or
        // failure callback.
        intent?.extras?.let {
            showLoading()
            // getInt returns 0 when "type" is absent, leaving the layout's default visibility and
            // sending no request.
            type = it.getInt("type")
            if (type == 1) {
                cl_info.visibility = View.VISIBLE
                tv_cart.visibility = View.VISIBLE
                iv_join_cart.visibility = View.VISIBLE
                presenter.getGoodsDetail(it.getInt("id"))
                presenter.getNumber()
            } else if (type == 2) {
                cl_info.visibility = View.GONE
                tv_cart.visibility = View.GONE
                iv_join_cart.visibility = View.GONE
                presenter.getWelfareDetail(it.getInt("id"))
            }
        }
    }

    /**
     * Splits the price at the dot and sizes the parts: "12.50" renders as a 15sp "¥", a 27sp "12"
     * and a 15sp ".50".
     */
    public fun updateAttr(bean: GoodsDetail.GoodsAttr) {
        SpanUtils.with(tv_price)
            .append("¥").setFontSize(15, true)
            .append(bean.price.split(".")[0]).setFontSize(27, true)
            .append("." + bean.price.split(".")[1]).setFontSize(15, true)
            .create()
        // Joins the attribute title, count and goods unit, e.g. title "Red", count 2 and unit
        // "pcs" give "Red，2pcs".
        tv_specification.text = "${bean.attr_title}，${bean.count}${goods?.unit}"
    }

    override fun getGoodsDetailSuccess(data: GoodsDetail) {
        hideLoading {
            goods = data.info
            goods?.apply {
                // img holds comma-separated paths; each becomes a banner page, loaded through
                // App.getPath with a placeholder.
                mBGABanner.setData(img.split(","), null)
                mBGABanner.setAdapter { banner, itemView, model, position ->
                    Glide.with(mContext).load(App.getPath(model.toString()))
                        .placeholder(R.mipmap.placeholder).into(itemView as ImageView)
                }
                tv_label.text = "热销"
                SpanUtils.with(tv_title)
                    .append("热销 ").setForegroundColor(ColorUtils.getColor(R.color.colorWhite))
                    .append(name)
                    .create()
                tv_description.text = lables

                // flag marks whether a default attribute was found, so only the first one with
                // is_default == 1 is selected.
                var flag = false
                goodsAttr.forEachIndexed { _, bean ->
                    bean.count = 1
                    if (!flag) {
                        if (bean.is_default == 1) {
                            updateAttr(bean)
                            bean.select = true
                            flag = true
                        }
                    }
                }
                // With no default, the first attribute is selected instead; an empty list leaves
                // nothing selected, so buy and add-to-cart warn.
                if (!flag) {
                    if (goodsAttr.size > 0) {
                        updateAttr(goodsAttr[0])
                        goodsAttr[0].select = true
                    }
                }
                // A background colour of 0 is fully transparent, letting the page background show
                // behind the HTML.
                mWebView.setBackgroundColor(0)
                // Returning true consumes long presses on the web view.
                mWebView.setOnLongClickListener { true }
                mWebView.loadDataWithBaseURL(null,
                    context, "text/html", "UTF-8", null)
            }
        }
    }

    override fun getGoodsDetailFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun getWelfareDetailSuccess(data: WelfareDetail) {
        hideLoading {
            welfare = data.info
            welfare?.apply {
                mBGABanner.setData(image.split(","), null)
                mBGABanner.setAdapter { banner, itemView, model, position ->
                    Glide.with(mContext).load(App.getPath(model.toString()))
                        .placeholder(R.mipmap.placeholder).into(itemView as ImageView)
                }
                tv_label.text = "热销"
                SpanUtils.with(tv_title)
                    .append("热销 ").setForegroundColor(ColorUtils.getColor(R.color.colorWhite))
                    .append(welfare_name)
                    .create()
                tv_description.text = lables
                // Same integer and fraction split as updateAttr, applied to member_price.
                SpanUtils.with(tv_price)
                    .append("¥").setFontSize(15, true)
                    .append(member_price.split(".")[0]).setFontSize(27, true)
                    .append("." + member_price.split(".")[1]).setFontSize(15, true)
                    .create()
                mWebView.setBackgroundColor(0)
                mWebView.loadDataWithBaseURL(null, content,
                    "text/html", "UTF-8", null)
            }
        }
    }

    override fun getWelfareDetailFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun cartAddSuccess(msg: String) {
        hideLoading {
            // Event type 3 reaches this activity's own subscriber below, which refreshes the cart
            // badge count.
            EventBus.getDefault().post(Event(3, 0, ""))
        }
    }

    override fun cartAddFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun getNumberSuccess(data: Number) {
        // The badge shows only for a positive count; otherwise it is hidden and its text reset to
        // "0".
        if (data.info.number > 0) {
            tv_number.visibility = View.VISIBLE
            tv_number.text = data.info.number.toString()
        } else {
            tv_number.visibility = View.GONE
            tv_number.text = "0"
        }
    }

    /**
     * Delivered on the main thread, so getNumber's later view update starts from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun function(event: Event) {
        if (event.type == 3) {
            presenter.getNumber()
        }
    }

    /**
     * Detaching the presenter and unregistering from EventBus keep late responses and events from
     * reaching a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        EventBus.getDefault().unregister(this)
    }

}
