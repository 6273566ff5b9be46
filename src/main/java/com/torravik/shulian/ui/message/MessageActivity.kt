/*
 * Shows a paged, pull-to-refresh list of messages. The SmartRefreshLayout's refresh and load-more
 * listeners ask the presenter for a page. The presenter answers through getMessageSuccess or
 * getMessageFail, which end whichever gesture is running and append rows to the list the adapter
 * draws. The presenter is attached in initData before the first autoRefresh and detached in
 * onDestroy.
 */
package com.torravik.shulian.ui.message

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.Message
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.scwang.smart.refresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity : BaseActivity(), MessageContact.View {

    private val presenter = MessagePresenter()
    // The adapter holds this same list, so edits here show up after notifyDataSetChanged; it only
    // grows between refreshes.
    private val list = arrayListOf<Message.List>()
    private var adapter: MessageAdapter? = null
    // Pages are 1-based: refresh resets to 1, and load-more increments before requesting, so the
    // first load-more asks for page 2. A failed load-more takes its page back.
    private var page = 1

    override fun layoutId(): Int {
        return R.layout.activity_message
    }

    override fun initData() {

        presenter.attachView(this)

        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        adapter = MessageAdapter(mContext, list, R.layout.item_message)
        mRecyclerView.adapter = adapter

        mSmartRefreshLayout.setOnRefreshListener {
            page = 1
            // Cleared before the request, so the success handler can always append; the adapter
            // is told at once, so no row stays on screen without its data.
            list.clear()
            adapter?.notifyDataSetChanged()
            presenter.getMessage(page)
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            presenter.getMessage(++page)
        }
        // Fires the refresh listener, so page 1 loads as soon as the screen opens.
        mSmartRefreshLayout.autoRefresh()

    }

    override fun getMessageSuccess(data: Message) {
        val mList = data.info.list
        // The layout's state tells which gesture the reply belongs to; in any other state no
        // gesture is finished, but the rows are still appended.
        when (mSmartRefreshLayout.state) {
            RefreshState.Refreshing -> mSmartRefreshLayout.finishRefresh()
            RefreshState.Loading -> {
                // An empty page ends paging; for example, if page 3 returns no items, the footer
                // switches to no more data.
                if (mList.size != 0) {
                    mSmartRefreshLayout.finishLoadMore()
                } else {
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        }
        list.addAll(mList)
        adapter?.notifyDataSetChanged()
    }

    override fun getMessageFail(msg: String) {
        when (mSmartRefreshLayout.state) {
            // The refresh listener already cleared the list, so a failed refresh leaves the screen
            // empty.
            RefreshState.Refreshing -> mSmartRefreshLayout.finishRefresh(false)
            RefreshState.Loading -> {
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
