/*
 * Collects feedback text, sends it through the presenter and, on success, swaps the form for a
 * finished panel. The button's label doubles as its state: while it shows the first literal a tap
 * submits, and once success replaces that label the same button closes the screen. The presenter
 * is attached in initData and detached in onDestroy.
 */
package com.torravik.shulian.ui.feedback

import android.view.View

import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast

import kotlinx.android.synthetic.main.activity_feed_back.*

class FeedBackActivity : BaseActivity(), FeedBackContact.View {

    private val presenter = FeedBackPresenter()

    override fun layoutId(): Int = R.layout.activity_feed_back

    override fun initData() {
        presenter.attachView(this)
        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })
        tv_go.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Any other label, including the one set on success, falls through to finishing
                // the activity.
                if (tv_go.text.toString() == "提交") {
                    // Empty input stops here with a warning and sends nothing; whitespace-only
                    // text is not empty and is sent.
                    if (et_content.text.toString().isEmpty()) {
                        CustomToast.warning("请输入反馈意见")
                        return
                    }
                    // Both callbacks hide this loading state before they touch the views.
                    showLoading()
                    presenter.userFeedback(et_content.text.toString())
                } else {
                    finishAfterTransition()
                }
            }
        })
    }

    override fun userFeedbackSuccess(data: Any) {
        hideLoading {
            tv_go.text = "返回首页"
            cv_content.visibility = View.GONE
            ll_finish.visibility = View.VISIBLE
        }
    }

    override fun userFeedbackFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

}
