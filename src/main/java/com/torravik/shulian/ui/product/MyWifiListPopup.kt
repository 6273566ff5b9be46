/*
 * A bottom sheet that asks WifiPresenter for the user's wifi list and hands the entry the user
 * taps to the Choose callback, then closes. onCreate attaches the view and starts the request, and
 * getWifiListSuccess builds the sheet before opening it. With entries, the sheet shows a list,
 * plus a search box when there are more than 20. With no entries, it shows an add prompt that
 * opens WifiActivity. The full list is kept apart from filterList, the adapter's data, so each
 * search rebuilds filterList from list.
 */
package com.torravik.shulian.ui.product

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.WifiList
import com.torravik.shulian.ui.wifi.WifiActivity
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.popup_my_wifi_list.view.*

class MyWifiListPopup(mContext: Context) : BottomPopupView(mContext), WifiContact.View {

  override fun hideLoading() {

  }

  override fun showLoading() {

  }

  override fun getImplLayoutId(): Int = R.layout.popup_my_wifi_list

  private val presenter = WifiPresenter()

  private var list: ArrayList<WifiList.Bean> = arrayListOf()

  private var filterList: ArrayList<WifiList.Bean> = arrayListOf()

  private var wifiAdapter: WifiAdapter? = null

  // Set by the caller to receive the picked entry; if it is null, a tap only dismisses.
  var choose: Choose? = null

  override fun onCreate() {
    super.onCreate()
    presenter.attachView(this)
    presenter.getWifiList()
  }

  override fun getWifiListSuccess(data: WifiList) {
    list.clear()
    list.addAll(data.info.list)
    filterList.addAll(data.info.list)
    if (list.size != 0) {
      mRecyclerView.visibility = View.VISIBLE
      tv_add.visibility = View.GONE
      mRecyclerView.layoutManager = LinearLayoutManager(context)
      // The adapter holds filterList itself, so searches change it in place and only need to
      // notify.
      wifiAdapter = WifiAdapter(context, filterList, R.layout.item_my_wifi)
      mRecyclerView.adapter = wifiAdapter
      wifiAdapter?.onItemClickListener = object : BaseAdapter.OnItemClickListener {
        override fun onItemClick(obj: Any?, position: Int, view: View) {
          val myWifi = obj as WifiList.Bean
          choose?.choose(myWifi)
          dismiss()
        }
      }
      if (list.size > 20) {
        et_search.visibility = View.VISIBLE
        // Filter by name or alias on any editor action
        et_search.setOnEditorActionListener { _, _, _ ->
          KeyboardUtils.hideSoftInput(et_search)
          val content = et_search.text.toString()
          filterList.clear()
          for (bean in list) {
            // The match is case-sensitive; an empty query matches every entry and restores the
            // full list.
            if (bean.name.contains(content) || bean.alias_name.contains(content)) {
              filterList.add(bean)
            }
          }
          wifiAdapter?.notifyDataSetChanged()
          true
        }
      } else {
        et_search.visibility = View.GONE
      }

    } else {
      mRecyclerView.visibility = View.GONE
      tv_add.visibility = View.VISIBLE
      et_search.visibility = View.GONE
      tv_add.setOnClickListener(object : CustomClickListener {
        override fun onCustomClick(v: View) {
          (context as BaseActivity).startActivity(WifiActivity::class.java)
          dismiss()
        }
      })
    }
    // Opens the sheet only once the response has filled in the list or the add prompt.
    bottomPopupContainer.open()
  }

  override fun getWifiListFail(msg: String) {
    // On failure the sheet shows the error and closes without calling choose.
    CustomToast.error(msg)
    dismiss()
  }

  interface Choose {
    fun choose(myWifi: WifiList.Bean)
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter.detachView()
  }
}
