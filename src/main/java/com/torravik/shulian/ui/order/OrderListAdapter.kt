/*
 * Binds one order to a list row: it shows the order number, fills a nested RecyclerView with the
 * order's goods through OrderAdapter, and wires the copy, cancel, pay, receipt, delete and buy
 * buttons. Action taps are not handled here but forwarded to the optional click listener. The
 * status label, its colour and which action panel is visible are picked from is_pay and then, for
 * paid orders, from is_logistics.
 */
package com.torravik.shulian.ui.order

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ColorUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.Orders
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import java.util.ArrayList

/**
 * <pre>
 * desc   : 订单列表适配器
</pre> */
class OrderListAdapter(context: Context, data: ArrayList<Orders.List>, layoutId: Int) : BaseAdapter<Orders.List>(context, data, layoutId) {


    /**
     * Called each time a row is bound; since rows are recycled, listeners and visibilities are set
     * again on every bind rather than once.
     */
    override fun bindData(holder: ViewHolder, data: Orders.List, position: Int) {
        holder.setText(R.id.order_num, "订单号:${data.number}")
        holder.setOnClickListener(R.id.copy, object :CustomClickListener {
            override fun onCustomClick(v: View) {
               // Copies only the raw number, without the prefix shown in the label.
               ClipboardUtils.copyText(data.number)
                CustomToast.success("订单号复制成功")
            }
        })
        // A new layout manager and goods adapter are made on each bind, so a recycled row shows
        // this order's goods and not those of the order it held before.
        holder.getView<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(mContext)
        holder.getView<RecyclerView>(R.id.recyclerview).adapter = OrderAdapter(mContext, data.goodsInfo, R.layout.item_order)
        // Forward touches on the nested goods list to the item view
        holder.getView<RecyclerView>(R.id.recyclerview).setOnTouchListener { v, event -> holder.itemView.onTouchEvent(event) }
        holder.setOnClickListener(R.id.cancel, object : CustomClickListener {
            override fun onCustomClick(v: View) {
                click?.cancel(data.id)
            }
        })

        holder.setOnClickListener(R.id.pay, object :CustomClickListener {
            override fun onCustomClick(v: View) {
                click?.pay(data.id)
            }
        })

        holder.setOnClickListener(R.id.receipt, object :CustomClickListener {
            override fun onCustomClick(v: View) {
                click?.receipt(data.id)
            }
        })

        holder.setOnClickListener(R.id.delete, object :CustomClickListener {
            override fun onCustomClick(v: View) {
                click?.delete(data.id)
            }
        })

        holder.setOnClickListener(R.id.buy, object :CustomClickListener {
            override fun onCustomClick(v: View) {
                click?.buy(data)
            }
        })
        // is_pay chooses the top-level state: 0 unpaid, 1 paid (refined by is_logistics), 2
        // refunded, 3 cancelled; each of these branches shows one of the three panels ll_paid,
        // ll_receipt and ll_done_cancel and hides the other two.
        when(data.is_pay){
            0->{
                holder.setText(R.id.status,"等待付款")
                holder.setTextColor(R.id.status,ColorUtils.getColor(R.color.colorPrimary))
                holder.setVisibility(R.id.ll_paid,View.VISIBLE)
                holder.setVisibility(R.id.ll_receipt,View.GONE)
                holder.setVisibility(R.id.ll_done_cancel,View.GONE)
            }
            1->{
                // For a paid order, is_logistics picks the stage; for example 1 shows the shipped
                // label, the receipt panel and the shipping number with its copy button, while 0
                // keeps the receipt panel but hides the number and the button.
                when (data.is_logistics) {
                    0 -> {
                        holder.setText(R.id.status, "未发货")
                        holder.setTextColor(R.id.status, ColorUtils.getColor(R.color.colorPrimary))
                        holder.setVisibility(R.id.ll_paid, View.GONE)
                        holder.setVisibility(R.id.ll_receipt, View.VISIBLE)
                        holder.setVisibility(R.id.ll_done_cancel, View.GONE)
                        holder.setVisibility(R.id.express_num,View.GONE)
                        holder.setVisibility(R.id.copy_express,View.GONE)
                    }
                    1 -> {
                        holder.setText(R.id.status, "已发货")
                        holder.setTextColor(R.id.status, ColorUtils.getColor(R.color.colorPrimary))
                        holder.setVisibility(R.id.ll_paid, View.GONE)
                        holder.setVisibility(R.id.ll_receipt, View.VISIBLE)
                        holder.setVisibility(R.id.ll_done_cancel, View.GONE)
                        holder.setVisibility(R.id.express_num,View.VISIBLE)
                        holder.setVisibility(R.id.copy_express,View.VISIBLE)
                        holder.setText(R.id.express_num,"快递单号:${data.ship_number}")
                        // Wired only in this branch, the one that makes copy_express visible.
                        holder.setOnClickListener(R.id.copy_express,object :CustomClickListener{
                            override fun onCustomClick(v: View) {
                                ClipboardUtils.copyText(data.ship_number)
                                CustomToast.success("快递单号复制成功")
                            }
                        })
                    }
                    2 -> {
                        holder.setText(R.id.status, "已完成")
                        holder.setTextColor(R.id.status, ColorUtils.getColor(R.color.colorPrimary))
                        holder.setVisibility(R.id.ll_paid, View.GONE)
                        holder.setVisibility(R.id.ll_receipt, View.GONE)
                        holder.setVisibility(R.id.ll_done_cancel, View.VISIBLE)
                    }
                    3 -> {
                        holder.setText(R.id.status, "已退货")
                        // Returned, refunded and cancelled orders use colorBCBCBC instead of
                        // colorPrimary for the status text.
                        holder.setTextColor(R.id.status, ColorUtils.getColor(R.color.colorBCBCBC))
                        holder.setVisibility(R.id.ll_paid, View.GONE)
                        holder.setVisibility(R.id.ll_receipt, View.GONE)
                        holder.setVisibility(R.id.ll_done_cancel, View.VISIBLE)
                    }
                }
            }
            2->{
                holder.setText(R.id.status, "已退款")
                holder.setTextColor(R.id.status, ColorUtils.getColor(R.color.colorBCBCBC))
                holder.setVisibility(R.id.ll_paid, View.GONE)
                holder.setVisibility(R.id.ll_receipt, View.GONE)
                holder.setVisibility(R.id.ll_done_cancel, View.VISIBLE)
            }
            3->{
                holder.setText(R.id.status, "已取消")
                holder.setTextColor(R.id.status, ColorUtils.getColor(R.color.colorBCBCBC))
                holder.setVisibility(R.id.ll_paid, View.GONE)
                holder.setVisibility(R.id.ll_receipt, View.GONE)
                holder.setVisibility(R.id.ll_done_cancel, View.VISIBLE)
            }
        }
    }

    /**
     * Every button forwards through ?., so while this is null the taps have no effect.
     */
    var click: Click? = null

    /**
     * Callbacks for the row buttons: cancel, pay, receipt and delete receive the order id, buy
     * receives the whole order.
     */
    interface Click{
        fun cancel(id:Int)
        fun pay(id:Int)
        fun receipt(id:Int)
        fun delete(id:Int)
        fun buy(data: Orders.List)
    }
}
