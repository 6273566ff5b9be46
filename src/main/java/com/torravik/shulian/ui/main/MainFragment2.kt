/*
 * Shows a banner carousel, a horizontal strip of article categories and a vertical list of
 * articles. Pull-to-refresh reloads the article list for the selected category. Main2Presenter
 * fetches the data and answers through the View methods here. It is attached in init and detached
 * in onDestroy. Tapping a category stores its id in cid and triggers autoRefresh, whose listener
 * requests articles for that cid. Each successful response replaces the whole article list instead
 * of appending to it.
 */
package com.torravik.shulian.ui.main

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.bgabanner.BGABanner
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.base.BaseFragment
import com.torravik.shulian.model.Article
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.CateGory
import com.torravik.shulian.model.Event
import com.torravik.shulian.ui.extension.ApplyActivity
import com.torravik.shulian.ui.wifi.WifiActivity
import com.torravik.shulian.utils.CustomToast
import kotlinx.android.synthetic.main.fragment_main_2.*
import org.greenrobot.eventbus.EventBus

class MainFragment2 : BaseFragment(), Main2Contact.View {
    private val presenter = Main2Presenter()
    private var cateGoryAdapter: CateGoryAdapter? = null
    private var scenesAdapter: ScenesAdapter? = null

    private val cateGoryList = ArrayList<CateGory.Bean>()
    private val list = ArrayList<Article.Bean>()

    /**
     * Category id sent with every article request; it starts at 0 to match the preselected "全部"
     * entry that init adds.
     */
    private var cid = 0

    override fun layoutId(): Int {
        return R.layout.fragment_main_2
    }

    /**
     * Requests banner group 2 and the categories; the article list itself loads through
     * autoRefresh, which fires the refresh listener set up in init.
     */
    override fun lazyLoad() {
        presenter.getBannerList(2)
        presenter.getArticleCateGory()
        mSmartRefreshLayout.autoRefresh()
    }

    override fun init() {
        presenter.attachView(this)
        mSmartRefreshLayout.setOnRefreshListener {
            presenter.getArticleList(cid)
        }

        // A local entry with id 0, checked from the start, heads the list, so server categories
        // appended later by getArticleCateGory come after it.
        cateGoryList.add(CateGory.Bean(0, "全部", "", 0, true))
        rv_category.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        cateGoryAdapter = CateGoryAdapter(mContext, cateGoryList, R.layout.item_cate_gory)
        cateGoryAdapter!!.setSize(6)
        rv_category.adapter = cateGoryAdapter
        cateGoryAdapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(t: Any?, position: Int, view: View) {
                // Walks every entry once: the tapped position becomes checked and supplies cid,
                // any other checked entry is cleared, and only rows whose state changed are
                // redrawn. Tapping row 2 while row 0 is checked notifies rows 0 and 2 only.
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
                // Refreshing after cid changes makes the list reload for the newly chosen
                // category.
                mSmartRefreshLayout.autoRefresh()
            }
        })

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        scenesAdapter = ScenesAdapter(mContext, list)
        mRecyclerView.adapter = scenesAdapter
    }

    override fun getBannerList(data: Banner) {
        mBGABanner.setData(data.info.list, null)
        mBGABanner.setAdapter { _: BGABanner, itemView: View, model: Any, _: Int ->
            (itemView as ImageView).scaleType = ImageView.ScaleType.FIT_XY
            Glide.with(mContext).load(App.getPath((model as Banner.Bean).img)).into(itemView)
        }
        // Clicks are routed by bean.type: type 1 opens bean.url with ACTION_VIEW unless it is "#",
        // types 2 and 3 post an Event to EventBus, 6 and 7 open activities, and any other type
        // does nothing.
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

    override fun getArticleCateGory(data: CateGory) {
        cateGoryList.addAll(data.info.list)
        cateGoryAdapter?.notifyDataSetChanged()
    }

    override fun getArticleListSuccess(data: Article) {
        mSmartRefreshLayout.finishRefresh()
        // Clearing before adding means each refresh shows only the latest response for the current
        // cid.
        list.clear()
        list.addAll(data.info.list)
        scenesAdapter?.notifyDataSetChanged()
    }

    override fun getArticleListFail(msg: String) {
        // The refresh indicator is stopped on failure too, so the layout is not left spinning and
        // the current list stays as it was.
        mSmartRefreshLayout.finishRefresh()
        CustomToast.error(msg)
    }

    /**
     * Stops and releases video playback whenever the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        //释放所有
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
