/*
 * Shows an HTML description from the server and lets the user submit an application. initData
 * attaches ApplyPresenter, wires the controls and requests the description. Each presenter
 * callback runs its UI work through hideLoading. A successful submission posts an EventBus event
 * and opens a blocking ApplyPopup whose buttons both close this screen.
 */
package com.torravik.shulian.ui.extension

import android.view.View
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.Invitation
import com.torravik.shulian.ui.userInfo.UserInfoActivity
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_apply.*
import org.greenrobot.eventbus.EventBus

class ApplyActivity:BaseActivity(),ApplyContact.View {

    /**
     * Created with the activity, attached in initData and detached in onDestroy.
     */
    private val presenter = ApplyPresenter()

    override fun layoutId(): Int {
        return R.layout.activity_apply
    }

    override fun initData() {
        presenter.attachView(this)

        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })

        // Color 0 is fully transparent, so whatever lies behind the WebView shows through;
        // returning true from the long-click listener consumes long presses.
        mWebView.setBackgroundColor(0)
        mWebView.setOnLongClickListener(View.OnLongClickListener { true })

        tv_apply.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                showLoading()
                presenter.promotion()
            }
        })

        // The apply button follows the checkbox, so unticking it disables submission again.
        cb_apply.setOnCheckedChangeListener { _, isChecked ->
            tv_apply.isEnabled = isChecked
        }

        showLoading()
        presenter.getIntroduce()
    }

    override fun getIntroduceSuccess(data: Invitation) {
        hideLoading {
            // Renders the returned HTML string in place rather than loading a page URL.
            mWebView.loadDataWithBaseURL(null, data.info.invitation_describe, "text/html", "UTF-8", null)
        }
    }

    override fun getIntroduceFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun promotionSuccess(data: Any) {
        hideLoading {
            EventBus.getDefault().post(Event(6, 0, ""))

            // Neither an outside tap nor Back closes this popup, so the user has to pick one of
            // its two buttons.
            XPopup.Builder(mContext)
                    .hasBlurBg(true)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asCustom(ApplyPopup(mContext).apply {
                        click = object : CustomClickListener {
                            override fun onCustomClick(v: View) {
                                // Inside apply, dismiss resolves to the popup, so
                                // this@ApplyActivity is needed to finish the activity rather than
                                // the popup.
                                dismiss()
                                startActivity(UserInfoActivity::class.java)
                                this@ApplyActivity.finishAfterTransition()
                            }
                        }
                        cancelClick = object : CustomClickListener {
                            override fun onCustomClick(v: View) {
                                dismiss()
                                this@ApplyActivity.finishAfterTransition()
                            }
                        }
                    }).show()
        }
    }

    override fun promotionFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}
