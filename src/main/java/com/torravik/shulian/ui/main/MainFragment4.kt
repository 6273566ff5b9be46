/*
 * Shows a banner carousel above a paged, pull-to-refresh list of welfare goods and drives both
 * through Main4Presenter, which calls back into getBannerList, getWelfareListSuccess and
 * getWelfareListFail. init attaches the presenter and wires the adapter and listeners; lazyLoad
 * then loads banners and starts a refresh. The listeners and callbacks share list and page:
 * refresh clears list and resets page to 1, load-more advances page, and the callbacks append
 * results or roll page back. onDestroy detaches the view from the presenter.
 */
package com.torravik.shulian.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.base.BaseFragment
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.Welfare
import com.torravik.shulian.ui.extension.ApplyActivity
import com.torravik.shulian.ui.product.ProductActivity
import com.torravik.shulian.ui.wifi.WifiActivity
import com.torravik.shulian.utils.CustomToast
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.fragment_main_4.*
import org.greenrobot.eventbus.EventBus

class MainFragment4 : BaseFragment(), Main4Contact.View {

    private var welfareGoodsAdapter: WelfareGoodsAdapter? = null

    override fun lazyLoad() {
        // The banner request is separate from the list. autoRefresh below fires the refresh
        // listener set in init, which loads page 1, so init has to run first.
        presenter.getBannerList(4)
        mSmartRefreshLayout.autoRefresh()
    }

    override fun layoutId(): Int = R.layout.fragment_main_4

    override fun init() {
        presenter.attachView(this)
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        welfareGoodsAdapter = WelfareGoodsAdapter(mContext, list, R.layout.item_welfare_goods)
        mRecyclerView.adapter = welfareGoodsAdapter
        welfareGoodsAdapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int, view: View) {
                val bundle = Bundle()
                bundle.putInt("type", 2)
                val bean = obj as Welfare.Bean
                bundle.putInt("id", bean.id)
                // Opens the product screen with type 2 and the clicked bean's id; the cast holds
                // because the adapter is built on list of Welfare.Bean.
                startActivity(ProductActivity::class.java, bundle)
            }
        })
        mSmartRefreshLayout.setOnRefreshListener {
            // Clearing here means the refresh result replaces the list rather than being appended
            // to old rows. The adapter is told at once, so no row stays on screen without its
            // data.
            list.clear()
            welfareGoodsAdapter?.notifyDataSetChanged()
            page = 1
            presenter.getWelfareList(page)
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            // Pre-increment so the request asks for the page after the last one loaded; a failure
            // takes it back.
            presenter.getWelfareList(++page)
        }
    }

    override fun getBannerList(data: Banner) {
        mBGABanner.setData(data.info.list, null)
        mBGABanner.setAdapter { banner, view, model, position ->
            val imageView = view as ImageView
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            Glide.with(mContext).load(App.getPath((model as Banner.Bean).img)).into(imageView)
        }
        // Banner taps branch on bean.type: 1 opens url in an external viewer unless it is "#", 2
        // and 3 post Events to EventBus subscribers, 6 and 7 open activities, and any other type
        // does nothing.
        mBGABanner.setDelegate { banner, view, model, position ->
            val bean = model as Banner.Bean
            when (bean.type) {
                1 -> if (bean.url != "#") {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(bean.url)
                    startActivity(intent)
                }
                2 -> EventBus.getDefault().post(Event(5, 0, ""))
                3 -> EventBus.getDefault().post(Event(4, 0, ""))
                6 -> startActivity(WifiActivity::class.java)
                7 -> startActivity(ApplyActivity::class.java)
            }
        }
    }

    private val presenter = Main4Presenter()
    private val list = ArrayList<Welfare.Bean>()
    private var page = 1

    override fun getWelfareListSuccess(data: Welfare) {
        val array = data.info.list
        // The layout's state tells which gesture this page answers. A load-more that returns no
        // items marks the footer as having no more data, and page is not rolled back, so it stays
        // at the empty page's number.
        when (mSmartRefreshLayout.state) {
            RefreshState.Refreshing -> mSmartRefreshLayout.finishRefresh()
            RefreshState.Loading -> if (array.size == 0) {
                mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                mSmartRefreshLayout.finishLoadMore()
            }
        }
        // Rows are always appended; a refresh already emptied list in its listener, so page 1
        // replaces the old rows.
        list.addAll(array)
        welfareGoodsAdapter?.notifyDataSetChanged()
    }

    override fun getWelfareListFail(msg: String) {
        when (mSmartRefreshLayout.state) {
            RefreshState.Refreshing -> mSmartRefreshLayout.finishRefresh(false)
            RefreshState.Loading -> {
                // Undoes the load-more pre-increment: if page 3 fails, page returns to 2 so the
                // next load-more asks for 3 again. A failed refresh leaves list empty, since it
                // was cleared before the request.
                page--
                mSmartRefreshLayout.finishLoadMore(false)
            }
        }
        CustomToast.error(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
