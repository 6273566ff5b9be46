/*
 * Shows a banner carousel, a category strip, a two-column grid of goods loaded page by page, and a
 * cart count badge. Main3Presenter serves the data through the View callbacks. The presenter is
 * attached and the fragment registered on EventBus in init, and both are released in onDestroy.
 * Refresh empties the grid and resets page to 1, while load-more asks for the next page. Results
 * are appended, so the grid holds every page loaded since the last refresh. The badge count is
 * fetched in lazyLoad and again whenever an Event of type 3 arrives.
 */
package com.torravik.shulian.ui.main

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.bgabanner.BGABanner
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.base.BaseFragment
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.CateGory
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.Goods
import com.torravik.shulian.model.Number
import com.torravik.shulian.ui.cart.CartActivity
import com.torravik.shulian.ui.extension.ApplyActivity
import com.torravik.shulian.ui.product.ServicePopup
import com.torravik.shulian.ui.wifi.WifiActivity
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.fragment_main_3.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment3 : BaseFragment(), Main3Contact.View {
    private val presenter = Main3Presenter()
    private var cateGoryAdapter: CateGoryAdapter? = null
    private var goodsAdapter: GoodsAdapter? = null
    /**
     * Last page requested. Refresh sets it to 1, load-more increments it before the request, and a
     * failed load-more decrements it back.
     */
    private var page = 1

    private val cateGoryList = ArrayList<CateGory.Bean>()
    private val list = ArrayList<Goods.Bean>()

    /**
     * Category id sent with each goods request; it starts at 0 to match the preselected "全部"
     * entry.
     */
    private var cid = 0

    override fun layoutId(): Int {
        return R.layout.fragment_main_3
    }

    override fun lazyLoad() {
        presenter.getBannerList(3)
        presenter.getGoodsCateGory()
        // Fetches the count shown in tv_number; the goods grid itself loads through autoRefresh.
        presenter.getNumber()
        mSmartRefreshLayout.autoRefresh()
    }

    override fun init() {
        presenter.attachView(this)

        // Balanced by the unregister in onDestroy; function below is the @Subscribe method
        // EventBus delivers to.
        EventBus.getDefault().register(this)

        iv_cart.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(CartActivity::class.java)
            }
        })
        iv_service.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                XPopup.Builder(mContext).hasBlurBg(true)
                    .asCustom(ServicePopup(mContext)).show()
            }
        })

        // A local entry with id 0, checked from the start, precedes the server categories that
        // getGoodsCateGory appends.
        cateGoryList.add(CateGory.Bean(0, "全部", "", 0, true))
        rv_category.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        cateGoryAdapter = CateGoryAdapter(mContext, cateGoryList, R.layout.item_cate_gory)
        cateGoryAdapter!!.setSize(6)
        rv_category.adapter = cateGoryAdapter
        cateGoryAdapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(t: Any?, position: Int, view: View) {
                // Marks only the tapped entry as checked and clears any other checked one,
                // redrawing just the changed rows. The new cid then goes to autoRefresh, which
                // restarts paging at page 1 for that category.
                val size = cateGoryList.size
                if (size > 0) {
                    var i = 0
                    while (i < size) {
                        if (i == position) {
                            cateGoryList[i].checked = true
                            cateGoryAdapter?.notifyItemChanged(i)
                            cid = cateGoryList[i].id
                        } else if (cateGoryList[i].checked) {
                            cateGoryList[i].checked = false
                            cateGoryAdapter?.notifyItemChanged(i)
                        }
                        i++
                    }
                }
                mSmartRefreshLayout.autoRefresh()
            }
        })

        mRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
        goodsAdapter = GoodsAdapter(mContext, list, R.layout.item_goods)
        mRecyclerView.adapter = goodsAdapter
        // Emptying the grid and resetting page here keeps goods from an earlier category or
        // refresh out of the new first page.
        mSmartRefreshLayout.setOnRefreshListener {
            list.clear()
            goodsAdapter?.notifyDataSetChanged()
            page = 1
            presenter.getGoodsList(cid, page)
        }
        // Pre-increment: with page 1 loaded, this requests page 2 and leaves page at 2.
        mSmartRefreshLayout.setOnLoadMoreListener { presenter.getGoodsList(cid, ++page) }
    }

    override fun getBannerList(data: Banner) {
        mBGABanner.setData(data.info.list, null)
        mBGABanner.setAdapter { _: BGABanner, itemView: View, model: Any, _: Int ->
            (itemView as ImageView).scaleType = ImageView.ScaleType.FIT_XY
            Glide.with(mContext).load(App.getPath((model as Banner.Bean).img)).into(itemView)
        }
        // Routed by bean.type: type 1 opens bean.url with ACTION_VIEW unless it is "#", types 2
        // and 3 post an Event, 6 and 7 open activities, and other types are ignored.
        mBGABanner.setDelegate { _, _, model, _ ->
            val bean = model as Banner.Bean
            when (bean.type) {
                //外部链接
                1 -> {
                    if (bean.url != "#") {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(bean.url)
                        startActivity(intent)
                    }
                }
                2 -> EventBus.getDefault().post(Event(5, 0, ""))
                3 -> EventBus.getDefault().post(Event(4, 0, ""))
                //Wifi
                6 -> startActivity(WifiActivity::class.java)
                //拓展服务
                7 -> startActivity(ApplyActivity::class.java)
            }
        }
    }

    override fun getGoodsCateGory(data: CateGory) {
        cateGoryList.addAll(data.info.list)
        cateGoryAdapter?.notifyDataSetChanged()
    }

    override fun getGoodsListSuccess(data: Goods) {
        // This local list shadows the field; this.list below is the adapter's backing list.
        val list = data.info.list
        // The layout state shows which request this answers. A refresh simply finishes. A
        // load-more that returns an empty page switches the footer to its no-more-data state.
        when (mSmartRefreshLayout.state) {
            RefreshState.Refreshing -> mSmartRefreshLayout.finishRefresh()
            RefreshState.Loading -> if (list.size != 0) mSmartRefreshLayout.finishLoadMore() else mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
        }
        // Appended rather than replaced; a refresh already emptied the list before it requested
        // page 1.
        this.list.addAll(list)
        goodsAdapter?.notifyDataSetChanged()
    }

    override fun getGoodsListFail(msg: String) {
        when (mSmartRefreshLayout.state) {
            RefreshState.Refreshing -> mSmartRefreshLayout.finishRefresh(false)
            RefreshState.Loading -> {
                // Undoes the increment from the load-more listener so the next attempt asks for
                // the same page. For example, a failed load of page 3 sets page back to 2, and the
                // retry requests 3 again.
                page--
                mSmartRefreshLayout.finishLoadMore(false)
            }
        }
        CustomToast.error(msg)
    }

    override fun getNumberSuccess(data: Number) {
        val number = data.info.number
        // A count of zero or below hides the badge and resets its text to "0".
        if (number > 0) {
            tv_number.visibility = View.VISIBLE
            tv_number.text = number.toString()
        } else {
            tv_number.visibility = View.GONE
            tv_number.text = "0"
        }
    }

    /**
     * Delivered on the main thread, so the badge refresh starts from the UI thread. Only event
     * type 3 is handled; it fetches the count again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun function(event: Event) {
        when (event.type) {
            3 -> {
                presenter.getNumber()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter and removes the EventBus subscription made in init, so neither
        // keeps calling into this fragment after it is destroyed.
        presenter.detachView()
        EventBus.getDefault().unregister(this)
    }
}
