/*
 * Bottom sheet for picking one spec of a product and a quantity, then returning the edited
 * GoodsDetail.Info through the Choose callback. The caller must set goodsInfo before the popup is
 * created, because onCreate dereferences it with !!. The grid and updateAttr work on the same
 * GoodsAttr objects. Clicks move the select flag, and updateAttr refreshes the image, price, title
 * and amount for the chosen attr. Confirm writes the typed amount into the selected attr's count
 * before calling choose.
 */
package com.torravik.shulian.ui.product

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.GoodsDetail
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.core.BottomPopupView
import com.ruffian.library.widget.RImageView
import com.ruffian.library.widget.RTextView

/**
 * 选择商品类型
 */
class SpecificationPopup(mContext: Context) : BottomPopupView(mContext) {
    private var adapter: SpecificationAdapter? = null
    var goodsInfo: GoodsDetail.Info? = null // 数据
    var choose: Choose? = null

    interface Choose {
        fun choose(goodsInfo: GoodsDetail.Info)
    }

    override fun onCreate() {
        super.onCreate()
        // 默认选择项数据
        goodsInfo?.goodsAttr?.forEach {
            // Each pre-selected attr is shown in turn, so if more than one has select set, the
            // details of the last one stay on screen.
            if (it.select) updateAttr(it)
        }
        // 规格属性列表
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(context, 2)
        adapter = SpecificationAdapter(context, goodsInfo!!.goodsAttr, R.layout.item_specification)
        adapter!!.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int, view: View) {
                goodsInfo?.let {
                    // Clearing every selected flag before setting the clicked one keeps at most
                    // one attr selected, so confirm writes count into that one attr only.
                    for (i in it.goodsAttr.withIndex()) {
                        if (i.value.select) {
                            i.value.select = false
                            adapter?.notifyItemChanged(i.index)
                        }
                    }
                    it.goodsAttr[position].select = true
                    adapter?.notifyItemChanged(position)
                    // The amount field is reset to the new attr's stored count, so an amount typed
                    // but not confirmed is lost when the user switches specs.
                    updateAttr(it.goodsAttr[position])
                }
            }
        })
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        // 减少
        findViewById<ImageView>(R.id.less).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                val amount = findViewById<EditText>(R.id.amount).text.toString().toIntOrNull() ?: 0
                // This button never takes the amount below 1. A cleared field counts as 0.
                if (amount > 1) {
                    findViewById<EditText>(R.id.amount).setText("${amount.minus(1)}")
                    findViewById<EditText>(R.id.amount).setSelection(findViewById<EditText>(R.id.amount).text.toString().length)
                    findViewById<EditText>(R.id.amount).clearFocus()
                }
            }
        })
        // 增加
        findViewById<ImageView>(R.id.add).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                val amount = findViewById<EditText>(R.id.amount).text.toString().toIntOrNull() ?: 0
                // There is no upper bound on the amount here; a cleared field becomes 1.
                findViewById<EditText>(R.id.amount).setText("${amount.plus(1)}")
                findViewById<EditText>(R.id.amount).setSelection(findViewById<EditText>(R.id.amount).text.toString().length)
                findViewById<EditText>(R.id.amount).clearFocus()
            }
        })
        // 确定
        findViewById<RTextView>(R.id.tv_confirm).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // A blank field or a value of 0 or less shows the warning and keeps the popup
                // open; for example, "0" is rejected and "2" passes.
                if (findViewById<EditText>(R.id.amount).text.toString().isNotEmpty() && findViewById<EditText>(R.id.amount).text.toString().toInt() > 0) {
                    goodsInfo?.goodsAttr?.let {
                        for (attr in it) {
                            if (attr.select) attr.count = findViewById<EditText>(R.id.amount).text.toString().toInt()
                        }
                    }
                    goodsInfo?.let {
                        // choose gets the same Info object the popup edited, so the caller sees
                        // the new select flags and count. With goodsInfo null, nothing is sent and
                        // the popup stays open.
                        choose?.choose(it)
                        dismiss()
                    }
                } else {
                    CustomToast.warning("商品数量小于1，请重新选择")
                }
            }
        })
    }

    /**
     * The price is split at the dot and drawn in three sizes: for "12.50" the ¥ and ".50" are size
     * 12 and "12" is size 24.
     */
    private fun updateAttr(bean: GoodsDetail.GoodsAttr) {
        // 图片
        Glide.with(context).load(App.getPath(bean.img)).placeholder(R.mipmap.placeholder).into(findViewById<RImageView>(R.id.image))
        // 价格
        SpanUtils.with(findViewById<TextView>(R.id.tv_price))
                .append("¥").setFontSize(12, true)
                .append(bean.price.split(".")[0]).setFontSize(24, true)
                .append(".${bean.price.split(".")[1]}").setFontSize(12, true)
                .create()
        // 已选规格
        findViewById<TextView>(R.id.tv_numbering).text = "已选规格：${bean.attr_title}"
        // 数字
        findViewById<EditText>(R.id.amount).setText("${bean.count}")
        findViewById<EditText>(R.id.amount).setSelection(findViewById<EditText>(R.id.amount).text.toString().length)
        findViewById<EditText>(R.id.amount).clearFocus()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_specification
    }
}
