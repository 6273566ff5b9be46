/*
 * Shows a paged, pull-to-refresh list of orders filtered by a status code, and sends row actions
 * either to a presenter or to other screens. The code comes from the intent's "type" extra, can be
 * changed with the radio group, and is sent with the page number to getOrdersList. Results come
 * back through the OrderContact.View callbacks, which append to the shared list and close the
 * refresh or load-more state. Cancel, confirm receipt and delete show a loading indicator, call
 * the presenter, and reload page 1 on success. A type 2 EventBus event also reloads. The presenter
 * and the EventBus registration are set up in initData and released in onDestroy.
 */
package com.torravik.shulian.ui.order

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.OrderInfo
import com.torravik.shulian.model.Orders
import com.torravik.shulian.ui.orderDetail.OrderDetailActivity
import com.torravik.shulian.ui.orderFill.OrderFillActivity
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderActivity : BaseActivity(), OrderContact.View {

    /**
     * Status code sent to getOrdersList. It is 0, 1, 2, 4 or 5, one per radio button. A "type"
     * extra with any other value is still sent as it is, but checks no button.
     */
    private var type = 0
    private val presenter = OrderPresenter()
    private val list = arrayListOf<Orders.List>()
    private var adapter: OrderListAdapter? = null
    /**
     * Page numbers start at 1. loadData resets the page, each load-more raises it before its
     * request, and a failed load-more lowers it again.
     */
    private var page = 1

    override fun initData() {
        presenter.attachView(this)
        EventBus.getDefault().register(this)
        if (intent != null) {
            val bundle = intent.extras
            // getInt returns 0 when the key is absent, so the rb_all filter is the default.
            if (bundle != null) type = bundle.getInt("type")
        }
        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })
        // The button is checked before the listener below is set, so this does not start a
        // refresh. The autoRefresh call at the end of initData makes the first request.
        when (type) {
            0 -> {
                rb_all.isChecked = true
            }
            1 -> {
                rb_paid.isChecked = true
            }
            2 -> {
                rb_receipt.isChecked = true
            }
            4 -> {
                rb_cancel.isChecked = true
            }
            5 -> {
                rb_done.isChecked = true
            }
        }
        mRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_all -> {
                    type = 0
                }
                R.id.rb_paid -> {
                    type = 1
                }
                R.id.rb_receipt -> {
                    type = 2
                }
                R.id.rb_cancel -> {
                    type = 4
                }
                R.id.rb_done -> {
                    type = 5
                }
            }
            // autoRefresh puts the layout into the Refreshing state and fires the refresh
            // listener. That listener calls loadData with the new type, so the success handler
            // later takes its finishRefresh branch.
            mSmartRefreshLayout.autoRefresh()
        }
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        adapter = OrderListAdapter(mContext, list, R.layout.item_order_list).apply {
            click = object : OrderListAdapter.Click {
                override fun cancel(id: Int) {
                    showLoading()
                    presenter.cancelOrder(id)
                }

                // No payment happens here. The row's id is handed to the detail screen.
                override fun pay(id: Int) {
                    startActivity(OrderDetailActivity::class.java, Bundle().apply {
                        putInt("id", id)
                    })
                }

                override fun receipt(id: Int) {
                    showLoading()
                    presenter.confirmReceipt(id)
                }

                override fun delete(id: Int) {
                    showLoading()
                    presenter.delOrder(id)
                }

                // Rebuilds the order's goods as OrderInfo items for the fill screen. Items with
                // goods_type 2 take gid and leave the attribute and wifi fields as empty strings.
                // Other items take aid, attr_title and the three wifi fields.
                override fun buy(data: Orders.List) {
                    val orderData = arrayListOf<OrderInfo>()
                    data.goodsInfo.forEach {
                        if (it.goods_type == 2) {
                            //卡密
                            orderData.add(
                                OrderInfo(
                                    it.gid,
                                    it.wid,
                                    it.goods_num,
                                    it.name,
                                    it.goods_price,
                                    it.image,
                                    "",
                                    "",
                                    "",
                                    ""
                                )
                            )
                        } else {
                            orderData.add(
                                OrderInfo(
                                    it.aid,
                                    it.wid,
                                    it.goods_num,
                                    it.name,
                                    it.goods_price,
                                    it.image,
                                    it.attr_title,
                                    it.wifi.name,
                                    it.wifi.alias_name,
                                    it.wifi.qr_code
                                )
                            )
                        }
                    }
                    // The fill screen's type depends only on the first item: goods_type 2 gives 2,
                    // and any other value, for example 1, gives 4.
                    val typeNew = if (data.goodsInfo[0].goods_type == 2) 2 else 4
                    startActivity(OrderFillActivity::class.java, Bundle().apply {
                        putInt("type", typeNew)
                        putInt("id", data.id)
                        putSerializable("data", orderData)
                    })
                }
            }
        }
        adapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int, view: View) {
                startActivity(OrderDetailActivity::class.java, Bundle().apply {
                    // The adapter passes the row object untyped, so it is cast back to Orders.List
                    // to read the order id.
                    putInt("id", (obj as Orders.List).id)
                })
            }
        })
        mRecyclerView.adapter = adapter
        mSmartRefreshLayout.setOnRefreshListener {
            loadData()
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            // The page count goes up before the request, and a failure takes it back. The results
            // are added after the rows already shown, not in place of them.
            page++
            presenter.getOrdersList(type, page)
        }
        mSmartRefreshLayout.autoRefresh()
    }

    /**
     * The page and the list are reset before the request, so the success handler can always
     * append. The adapter is told at once, so no row stays on screen without its data.
     */
    private fun loadData() {
        page = 1
        list.clear()
        adapter?.notifyDataSetChanged()
        presenter.getOrdersList(type, page)
    }

    override fun getOrdersListSuccess(data: Orders) {
        val newList = data.info.list
        // The layout state shows which request this answer belongs to. For example, a load-more
        // that returns 0 rows ends with no-more-data, and the footer stops asking for more. A
        // reload from loadData outside a refresh, such as after cancelling an order, falls into
        // the else branch and only appends.
        when (mSmartRefreshLayout.state) {
            RefreshState.Refreshing -> {
                mSmartRefreshLayout.finishRefresh()
            }
            RefreshState.Loading -> {
                if (newList.size != 0) {
                    mSmartRefreshLayout.finishLoadMore()
                } else {
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
            else -> {

            }
        }
        // Appending is right in every branch, because loadData has already emptied the list before
        // any page 1 request.
        list.addAll(newList)
        adapter?.notifyDataSetChanged()
    }

    override fun getOrdersListFail(msg: String) {
        // Passing false makes the header or footer show a failure. A failed load-more keeps the
        // rows already loaded and takes its page back, so the next one asks for it again.
        when (mSmartRefreshLayout.state) {
            RefreshState.Refreshing -> {
                mSmartRefreshLayout.finishRefresh(false)
            }
            RefreshState.Loading -> {
                page--
                mSmartRefreshLayout.finishLoadMore(false)
            }
            else -> {
            }
        }
        CustomToast.error(msg)
    }

    override fun confirmReceiptSuccess(msg: String) {
        // After a successful change, the block given to hideLoading reloads from page 1, so the
        // rows show the state the server now returns for the changed order.
        hideLoading {
            loadData()
        }
    }

    override fun confirmReceiptFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun cancelOrderSuccess(msg: String) {
        hideLoading {
            loadData()
        }
    }

    override fun cancelOrderFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun delOrderSuccess(msg: String) {
        hideLoading {
            loadData()
        }
    }

    override fun delOrderFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    /**
     * Events arrive on the main thread, so loadData can update the adapter safely. Only events
     * with type 2 reload the list, and all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun function(event: Event) {
        if (event.type == 2) {
            loadData()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_order
    }

    /**
     * EventBus keeps a registered subscriber until it is unregistered, so skipping this would let
     * events reach a destroyed activity. detachView pairs with the attachView call in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        EventBus.getDefault().unregister(this)
    }
}
