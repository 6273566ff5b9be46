/*
 * Shows a centered dialog for withdrawing money from a balance, with the payout name and account
 * taken from App.userInfo and a minimum amount from App.baseInfo in the input hint. The caller
 * sets balance and withdrawal before showing it, since onCreate fills the labels only once. On
 * confirm, a non-empty amount is handed as typed to the Withdrawal callback and the popup closes.
 * Empty input shakes the field instead.
 */
package com.torravik.shulian.ui.main

import android.content.Context
import android.view.View
import android.widget.TextView
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.model.BaseInfo
import com.torravik.shulian.model.UserInfo
import com.torravik.shulian.utils.AnimUtil
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.core.CenterPopupView
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView

class WithdrawalPopup(mContext: Context) : CenterPopupView(mContext) {

    /**
     * Read into the label once in onCreate, and read again each time the all button copies it into
     * the amount field.
     */
    var balance = ""
    /**
     * Receives the entered amount on confirm; if it is null, confirm still closes the popup and
     * reports nothing.
     */
    var withdrawal: Withdrawal? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_withdrawal
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.tv_balance).text = "${balance}元"
        findViewById<TextView>(R.id.tv_name).text = App.userInfo?.info?.alipayInfo?.full_name
        findViewById<TextView>(R.id.tv_account).text = App.userInfo?.info?.alipayInfo?.account

        // When baseInfo or its value is null, the string template inserts the text null.
        findViewById<REditText>(R.id.et_count).hint =  "提现金额必须大于${App.baseInfo?.info?.app_withdrawal}元"

        findViewById<RTextView>(R.id.tv_withdrawal).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // The only check is for empty text; whitespace or non-numeric input is passed on
                // unchanged.
                if (findViewById<REditText>(R.id.et_count).text.toString().isEmpty()) {
                    CustomToast.warning("请输入提现金额")
                    AnimUtil.shakeAnimation(findViewById(R.id.et_count))
                } else {
                    withdrawal?.withdrawal(findViewById<REditText>(R.id.et_count).text.toString())
                    // Dismissed right after the callback returns, so the popup never waits for the
                    // withdrawal's outcome.
                    dismiss()
                }
            }
        })

        findViewById<RTextView>(R.id.tv_cancel).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                dismiss()
            }
        })

        findViewById<RTextView>(R.id.tv_all).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Fills in the whole balance and puts the cursor after its last character.
                findViewById<REditText>(R.id.et_count).setText(balance)
                findViewById<REditText>(R.id.et_count).setSelection(balance.length)
            }
        })
    }

    interface Withdrawal {
        fun withdrawal(money: String)
    }

}
