/*
 * Lists WiFi entries fetched by WifiPresenter in a RecyclerView and lets the user open an entry's
 * details or delete it. initData attaches the presenter, wires the adapter's tap and long-press
 * listeners, shows the loader and requests the list. Presenter callbacks refill the shared list in
 * place and notify the adapter. A successful delete posts an event and reloads the list, and the
 * presenter is detached in onDestroy.
 */
package com.torravik.shulian.ui.wifi

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.WifiList
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_my_wifi.*
import org.greenrobot.eventbus.EventBus

/**
 * 我的WiFi
 */
class MyWifiActivity : BaseActivity(), WifiContact.View {

    /**
     * Attached at the start of initData and detached in onDestroy, so requests made in between can
     * report back to this view.
     */
    private val presenter : WifiPresenter = WifiPresenter()
    /**
     * Handed to MyWifiAdapter by reference, so the callbacks clear and refill this same instance
     * and then notify the adapter instead of replacing it.
     */
    private val list = arrayListOf<WifiList.Bean>()
    private var adapter: MyWifiAdapter? = null

    override fun layoutId(): Int {
        return R.layout.activity_my_wifi
    }

    override fun initData() {

        presenter.attachView(this)

        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)

        adapter = MyWifiAdapter(mContext, list, R.layout.item_wifi_my)
        mRecyclerView.adapter = adapter
        // The cast assumes BaseAdapter passes the tapped row's WifiList.Bean as obj.
        adapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int, view: View) {
                XPopup.Builder(mContext)
                    .hasBlurBg(true)
                    .asCustom(
                        WifiInfoPopup(mContext).apply {
                            wifiInfo = obj as WifiList.Bean
                        })
                    .show()

            }
        })
        // Returning true marks the long press as consumed. The delete request is sent only after
        // the user confirms the dialog.
        adapter?.setOnItemLongClickListener(object : BaseAdapter.OnItemLongClickListener {
            override fun onItemLongClick(obj: Any?, position: Int): Boolean {

                XPopup.Builder(mContext)
                    .hasBlurBg(true)
                    .asConfirm("提示", "确定删除？") {
                        // The loader shown here stays up through delWifiSuccess. It is hidden by
                        // delWifiFail, or by the getWifiListSuccess or getWifiListFail that
                        // follows a successful delete.
                        showLoading()
                        presenter.delWifi((obj as WifiList.Bean).id)
                    }.show()

                return true
            }

        })

        showLoading()
        presenter.getWifiList()
    }


    override fun getWifiListSuccess(data: WifiList) {
        hideLoading {
            list.clear()
            list.addAll(data.info.list)
            adapter?.notifyDataSetChanged()
        }

    }

    override fun getWifiListFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }

    }

    override fun createWifiSuccess(msg: String) {

    }

    override fun createWifiFail(msg: String) {

    }

    override fun delWifiSuccess(msg: String) {
        // Posts an Event on the default bus for other subscribers, then reloads without hiding the
        // loader, so the list refresh ends the loading state.
        EventBus.getDefault().post(Event(6, 0, ""))
        presenter.getWifiList()
    }

    override fun delWifiFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.detachView()
    }


}
