/*
 * Shows the shopping cart, lets the user tick items and change quantities, and then either checks
 * out the ticked items or deletes them. The activity owns the item list and shares it with
 * CartAdapter, which reports row taps and quantity clicks back through its Select callback.
 * Network calls go through CartPresenter, whose results return through the CartContact.View
 * methods. After a successful delete, the activity posts an EventBus event of type 3, and its own
 * subscriber then reloads the list. The presenter must be attached and EventBus registered in
 * initData before any request, and both are released in onDestroy.
 */
package com.torravik.shulian.ui.cart

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.NumberUtils
import com.blankj.utilcode.util.SpanUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.Cart
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.OrderInfo
import com.torravik.shulian.ui.orderFill.OrderFillActivity
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast

import kotlinx.android.synthetic.main.activity_cart.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CartActivity : BaseActivity(), CartContact.View {

    private val presenter = CartPresenter()

    /**
     * Shared with CartAdapter by reference, so any change to this list must be followed by an
     * adapter notify call for the rows to update.
     */
    private var adapter: CartAdapter? = null
    private val list = ArrayList<Cart.Bean>()
    /**
     * True means the bottom button checks out the ticked items; false means it deletes them. The
     * right navigation button flips this flag.
     */
    private var isBuy = true

    override fun layoutId(): Int {
        return R.layout.activity_cart
    }

    override fun initData() {
        presenter.attachView(this)
        EventBus.getDefault().register(this)

        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })

        mNavigation.setOnRightClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Flipping the mode does not clear the ticks, so items ticked for checkout stay
                // ticked in delete mode, and the other way round.
                isBuy = !isBuy
                if (isBuy) {
                    mNavigation.setRightText("编辑")
                    tv_all_price.visibility = View.VISIBLE
                    tv_all_discount.visibility = View.VISIBLE
                    iv_button.setImageResource(R.mipmap.cart_buy)
                } else {
                    mNavigation.setRightText("完成")
                    tv_all_price.visibility = View.GONE
                    tv_all_discount.visibility = View.GONE
                    iv_button.setImageResource(R.mipmap.cart_delete)
                }
            }
        })

        // Sets every row to the new checked state and recalculates the totals. It does not re-run
        // when a single row is ticked or unticked.
        cb_all.setOnCheckedChangeListener { buttonView, isChecked ->
            for (bean in list) {
                bean.select = isChecked
            }

            adapter?.notifyDataSetChanged()

            calculation()
        }

        iv_button.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                if (isBuy) {
                    // Copies each ticked item, with its wifi name, alias and QR code, into a
                    // serializable list for the order screen.
                    val listSelect = ArrayList<OrderInfo>()
                    for (bean in list) {
                        if (bean.select) {
                            listSelect.add(
                                OrderInfo(
                                    bean.id,
                                    bean.wid,
                                    bean.num,
                                    bean.name,
                                    bean.price,
                                    bean.img,
                                    bean.attr_title,
                                    bean.wifi.name,
                                    bean.wifi.alias_name,
                                    bean.wifi.qr_code
                                )
                            )
                        }
                    }

                    if (listSelect.size == 0) {
                        CustomToast.warning("未勾选商品")
                    } else {
                        startActivity(OrderFillActivity::class.java, Bundle().apply {
                            // Type 3 tells OrderFillActivity that the order comes from the cart.
                            putInt("type", 3)
                            putSerializable("data", listSelect)
                        })
                    }
                } else {
                    val ids = StringBuffer()
                    for (bean in list) {
                        if (bean.select) {
                            // Each id is added with a leading comma. For ids 5 and 9 this builds
                            // ",5,9", and deleteCharAt(0) below turns it into "5,9".
                            ids.append(",${bean.id}")
                        }
                    }

                    // An empty buffer means nothing is ticked, so no delete request is sent.
                    if (ids.isEmpty()) {
                        CustomToast.warning("请勾选要删除的商品")
                    } else {
                        ids.deleteCharAt(0)

                        showLoading()

                        presenter.cartRm(ids.toString())
                    }
                }
            }
        })

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        adapter = CartAdapter(
            mContext,
            list,
            R.layout.item_cart
        ).apply {
            select = object : CartAdapter.Select {
                override fun select(position: Int) {
                    // Toggles the ticked state in the shared list and redraws only that row,
                    // passing a payload object.
                    list[position].select = !list[position].select
                    adapter?.notifyItemChanged(position, Any())

                    calculation()
                }

                // The quantity is not changed here. It changes only in cartIncOrDecSuccess, after
                // the server confirms.
                override fun amount(position: Int, id: Int, type: Int) {
                    presenter.cartIncOrDec(position, id, type)
                }

            }
        }
        mRecyclerView.adapter = adapter

        showLoading()

        presenter.getCartList()
    }

    /**
     * Adds num × price and num × discount over the ticked items only. For example, 2 × "10.50"
     * plus 1 × "3.00" gives 24.00. The totals are formatted to two decimals, and the total price
     * is drawn at 15dp.
     */
    private fun calculation() {
        var priceSum = 0.0
        var discountSum = 0.0
        for (bean in list) {
            if (bean.select) {
                priceSum += bean.num * bean.price.toDouble()
                discountSum += bean.num * bean.discount.toDouble()
            }
        }

        SpanUtils.with(tv_all_price)
            .append("合计 ")
            .append("¥" + NumberUtils.format(priceSum, 2))
            .setFontSize(15, true)
            .create()

        tv_all_discount.text = "优惠减¥" + NumberUtils.format(discountSum, 2)
    }

    override fun getCartListSuccess(data: Cart) {
        hideLoading {
            // Before the list is replaced, each new item takes the ticked state of the old item
            // with the same id, so ticks survive a reload. Items that were removed are dropped.
            for (item in data.info.list) {
                for (bean in list) {
                    if (item.id == bean.id) {
                        item.select = bean.select
                    }
                }
            }

            list.clear()
            list.addAll(data.info.list)

            adapter?.notifyDataSetChanged()

            calculation()
        }
    }

    override fun getCartListFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    /**
     * 加减
     */
    override fun cartIncOrDecSuccess(position: Int, type: Int) {
        // Type 1 adds one and type 2 removes one, matching the type that the adapter sent through
        // amount.
        when (type) {
            1 -> {
                list[position].num = list[position].num + 1
            }

            2 -> {
                list[position].num = list[position].num - 1
            }
        }

        adapter?.notifyItemChanged(position, Any())

        calculation()
    }

    override fun cartIncOrDecFail(msg: String) {
        CustomToast.error(msg)
    }

    override fun cartRmSuccess(msg: String) {
        hideLoading {
            // Does not touch the list here. The type-3 event reaches the subscriber below, which
            // reloads the cart.
            EventBus.getDefault().post(Event(3, 0, ""))
        }
    }

    override fun cartRmFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun function(event: Event) {
        // Only type 3 is handled. It reloads the cart whether the event came from this screen or
        // from any other poster of type 3.
        when (event.type) {
            3 -> {
                presenter.getCartList()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.detachView()
        // Unregistering here balances the register call in initData, so a finished activity no
        // longer receives events.
        EventBus.getDefault().unregister(this)
    }
}
