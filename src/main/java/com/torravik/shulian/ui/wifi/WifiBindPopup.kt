/*
 * Centered popup that shows and edits the binding codes of one WiFi entry. onCreate attaches
 * WifiBindPresenter, loads the codes for wifiId and sets up CodeAdapter, whose Operate callbacks
 * send bind and remove requests. Each successful bind or remove reloads the list, and failures
 * show an error toast. tv_add appends a placeholder row with id 0, which CodeAdapter renders as an
 * editable input.
 */
package com.torravik.shulian.ui.wifi

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.BindInfo
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.popup_wifi_bind.view.*

class WifiBindPopup(mContext: Context): CenterPopupView(mContext), WifiBindContact.View {

    private val presenter : WifiBindPresenter = WifiBindPresenter()
    // Read in onCreate, so callers must assign it before the popup is shown. If they don't, the
    // request goes out with 0.
    var wifiId = 0

    private var codeAdapter: CodeAdapter? = null
    // Shared with CodeAdapter. Placeholder rows with id 0 live here only until the next successful
    // load replaces the contents with server data.
    private val list = arrayListOf<BindInfo.List>()

    override fun getImplLayoutId(): Int {
        return R.layout.popup_wifi_bind
    }

    override fun onCreate() {
        super.onCreate()

        presenter.attachView(this)

        // Requested before the adapter exists. getBindingInfoSuccess calls codeAdapter?. and fills
        // the same list the adapter is then built on.
        presenter.bindingInfo(wifiId)

        mRecyclerView.layoutManager = LinearLayoutManager(context)
        codeAdapter = CodeAdapter(context, list, R.layout.item_wifi_bind)
        codeAdapter!!.operate = object : CodeAdapter.Operate {
            override fun bind(code: String) {
                presenter.wifiBinding(wifiId, code)
            }

            override fun delete(id: Int) {
                presenter.wifiRelieve(id)
            }

        }
        mRecyclerView.adapter = codeAdapter

        // Only one unsaved (id == 0) row may exist at a time
        tv_add.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Rows with ids [5, 0]: the last id is 0, so a further tap adds nothing. For rows
                // [] or [5], a new row is appended.
                if (list.size == 0 || list.last().id != 0) {
                    list.add(BindInfo.List(0,"",""))
                    codeAdapter?.notifyDataSetChanged()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        presenter.detachView()
    }

    // Both loading hooks are left empty, so the popup shows no loader of its own.
    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    // Replaces any placeholder row as well, so text typed into an unsaved row is discarded on
    // reload.
    override fun getBindingInfoSuccess(data: BindInfo) {
        list.clear()
        list.addAll(data.info.list)
        codeAdapter?.notifyDataSetChanged()
    }

    override fun getBindingInfoFail(msg: String) {
        CustomToast.error(msg)
    }

    // Reloading brings the new code back with its server id, so it renders as a read-only row.
    override fun wifiBindingSuccess(msg: String) {
        presenter.bindingInfo(wifiId)
    }

    override fun wifiBindingFail(msg: String) {
        CustomToast.error(msg)
    }

    override fun wifiRelieveSuccess(msg: String) {
        presenter.bindingInfo(wifiId)
    }

    override fun wifiRelieveFail(msg: String) {
        CustomToast.error(msg)
    }

    class CodeAdapter(context: Context, data: ArrayList<BindInfo.List>, layoutId: Int)
        : BaseAdapter<BindInfo.List>(context, data, layoutId) {

        var operate: Operate? = null

        /**
         * Holders are recycled, so both branches set the enabled state, the text and the
         * visibility of every control.
         */
        override fun bindData(holder: ViewHolder, data: BindInfo.List, position: Int) {

            // id 0 marks an unsaved row, shown editable and empty with the bind button. Saved rows
            // show their code read-only with the remove icon.
            if (data.id == 0) {
                holder.getView<EditText>(R.id.et_code).isEnabled = true
                holder.setText(R.id.et_code, "")

                holder.setVisibility(R.id.tv_bind, View.VISIBLE)
                holder.setVisibility(R.id.iv_remove, View.GONE)
            } else {
                holder.getView<EditText>(R.id.et_code).isEnabled = false
                holder.setText(R.id.et_code, data.code)

                holder.setVisibility(R.id.tv_bind, View.GONE)
                holder.setVisibility(R.id.iv_remove, View.VISIBLE)
            }

            holder.setOnClickListener(R.id.tv_bind, object : CustomClickListener {
                override fun onCustomClick(v: View) {
                    KeyboardUtils.hideSoftInput(holder.getView<View>(R.id.et_code))
                    // Reads the field's text at click time rather than data.code, which is empty
                    // for a new row.
                    operate?.bind(holder.getView<EditText>(R.id.et_code).text.toString())
                }
            })

            holder.setOnClickListener(R.id.iv_remove, object : CustomClickListener {
                override fun onCustomClick(v: View) {
                    // data.id is the row captured at bind time. The remove icon is hidden for id-0
                    // rows, so this fires only for saved codes.
                    operate?.delete(data.id)
                }
            })
        }

        interface Operate {
            fun bind(code: String)
            fun delete(id: Int)
        }

    }

}
