/*
 * Shows the user's addresses in a RecyclerView in one of two modes set by the "isNeedReturn"
 * extra. In management mode, tapping a row opens AddAddressActivity with that address and
 * long-pressing offers deletion. In selection mode, tapping a row returns it to the caller and
 * closes the screen. The activity attaches itself to an AddressPresenter in initData and detaches
 * in onDestroy, and results come back through the AddressContact.View callbacks. The list reloads
 * on every onResume and after each successful delete.
 */
package com.torravik.shulian.ui.address

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.AddressList
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_address.*

/**
 * 地址列表
 */
class AddressActivity : BaseActivity(), AddressContact.View {

    private val presenter = AddressPresenter()
    // The adapter holds this same list by reference, so callbacks change it in place and then
    // notify the adapter; it must never be reassigned.
    private val list = arrayListOf<AddressList.Bean>()
    private var adapter: AddressAdapter? = null

    // Defaults to true, so a launch with no extras opens in selection mode.
    private var isNeedReturn = true

    override fun layoutId(): Int = R.layout.activity_address

    override fun initData() {
        presenter.attachView(this)

        val bundle = intent?.extras
        bundle?.let {
            // If the extras lack this key, getBoolean returns false, which switches to management
            // mode.
            isNeedReturn = it.getBoolean("isNeedReturn")
        }

        if (!isNeedReturn) {
            mNavigation.setTitle("地址管理")
        } else {
            mNavigation.setTitle("选择地址")
        }

        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })

        iv_add_address.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(AddAddressActivity::class.java)
            }
        })

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        // The adapter is built over the shared list, which stays empty until the first load
        // succeeds.
        adapter = AddressAdapter(mContext, list, R.layout.item_address)
        mRecyclerView.adapter = adapter
        adapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int, view: View) {
                val bean = obj as AddressList.Bean
                if (!isNeedReturn) {
                    val bundle = Bundle()
                    // The tapped bean goes under the key "data" for the next screen.
                    bundle.putSerializable("data", bean)
                    startActivity(AddAddressActivity::class.java, bundle)
                } else {
                    val intent = Intent()
                    intent.putExtra("address", bean)
                    // The caller must check result code 200 and read the bean under "address".
                    setResult(200, intent)
                    finishAfterTransition()
                }

            }
        })

        // Long-press delete is registered only in management mode, so selection mode cannot
        // delete.
        if (!isNeedReturn) {
            adapter?.setOnItemLongClickListener(object : BaseAdapter.OnItemLongClickListener {
                override fun onItemLongClick(obj: Any?, position: Int): Boolean {
                    XPopup.Builder(mContext)
                        .hasBlurBg(true)
                        .asConfirm("提示", "确定删除？") {
                            // The loading indicator stays up until delAddressSuccess or
                            // delAddressFail hides it.
                            showLoading()
                            val bean = obj as AddressList.Bean
                            presenter.delAddress(bean.id)
                        }
                        .show()
                    return true
                }
            })
        }
    }


    // Runs on first display and on every return, so changes made on AddAddressActivity appear when
    // the user comes back.
    override fun onResume() {
        super.onResume()
        presenter.getAddressList()
    }

    override fun getAddressListSuccess(data: AddressList) {
        // The list is cleared before refilling so repeated reloads never duplicate rows.
        list.clear()
        list.addAll(data.info.list)
        adapter?.notifyDataSetChanged()
    }

    override fun getAddressListFail(msg: String) {
        CustomToast.error(msg)
    }

    override fun delAddressSuccess(msg: String) {
        // The reload starts only after loading is hidden; the success message is not shown.
        hideLoading {
            presenter.getAddressList()
        }
    }

    override fun delAddressFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter callbacks reach the view through mView?., which matters for responses that
        // arrive late.
        presenter.detachView()
    }

}
