package com.torravik.shulian.ui.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import cn.bingoogolapple.bgabanner.BGABanner

import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseFragment
import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.Token
import com.torravik.shulian.model.UnReadMsg
import com.torravik.shulian.net.RetrofitManager
import com.torravik.shulian.ui.address.AddressActivity
import com.torravik.shulian.ui.applets.AppletsActivity
import com.torravik.shulian.ui.cart.CartActivity
import com.torravik.shulian.ui.extension.ApplyActivity
import com.torravik.shulian.ui.extension.IntroducePopup
import com.torravik.shulian.ui.extension.RewardActivity
import com.torravik.shulian.ui.feedback.FeedBackActivity
import com.torravik.shulian.ui.loginRegister.ShowContentActivity
import com.torravik.shulian.ui.message.MessageActivity
import com.torravik.shulian.ui.order.OrderActivity
import com.torravik.shulian.ui.product.ServicePopup
import com.torravik.shulian.ui.set.SetActivity
import com.torravik.shulian.ui.userInfo.BindAlipayActivity
import com.torravik.shulian.ui.userInfo.UserInfoActivity
import com.torravik.shulian.ui.wifi.WifiActivity
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.torravik.shulian.utils.GlideEngine
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.lxj.xpopup.XPopup
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UploadManager

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_main_5.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

//我的
class MainFragment5 : BaseFragment(), Main5Contact.View {

    private val presenter = Main5Presenter()

    override fun layoutId() = R.layout.fragment_main_5

    override fun lazyLoad() {
        presenter.getBannerList(5)
    }

    override fun init() {
        // The view is attached before any presenter call. It is detached, and EventBus
        // unregistered, in onDestroy.
        presenter.attachView(this)
        EventBus.getDefault().register(this)
        // Assigning flags replaces every paint flag, including anti-aliasing, so anti-aliasing is
        // turned back on right after. The same pairing repeats for each underlined link below.
        tv_extension.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_extension.paint.isAntiAlias = true
        tv_reward_detail.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_reward_detail.paint.isAntiAlias = true
        tv_user_agreement.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_user_agreement.paint.isAntiAlias = true
        tv_privacy_policy.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_privacy_policy.paint.isAntiAlias = true
        iv_header.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                EasyPhotos.createAlbum(this@MainFragment5, true, GlideEngine.getInstance())
                    .isCrop(true)//裁剪功能
                    .setCircleDimmedLayer(true) //设置裁剪框显示为圆形，非方形
                    .setFreeStyleCropEnabled(true) //true(自由裁剪)、false(固定宽高比：1：1)
                    .setCameraLocation(0)
                    .start(object : SelectCallback() {
                        override fun onResult(photos: ArrayList<Photo>?, paths: ArrayList<String>?, isOriginal: Boolean) {
                            // A null list means the user left the picker without choosing, so no
                            // loading dialog is shown and nothing is uploaded.
                            if (photos != null) {
                                showLoading()
                                RetrofitManager.getUploadToken(object : BaseObserver<Token>() {
                                    override fun success(code: Int, msg: String, data: Token) {
                                        val man = UploadManager()
                                        // Only the first selected photo is uploaded, using its
                                        // cropped file, App.imgName as the key and the token just
                                        // fetched. The loading dialog opened above stays up until
                                        // editInfoSuccess or editInfoFail closes it.
                                        man.put(photos[0].cropPath, App.imgName, data.info.token, { key: String?, info: ResponseInfo, response: JSONObject? ->
                                            if (info.isOK) {
                                                // Type 2 sends the uploaded key back as the profile
                                                // edit; the key must be non-null here or this
                                                // throws.
                                                presenter.editInfo(2, key!!)
                                            } else {
                                                hideLoading {
                                                    CustomToast.error("上传失败")
                                                }
                                            }
                                        }, null)
                                    }

                                    override fun failure(code: Int, msg: String) {
                                        hideLoading {
                                            CustomToast.error(msg)
                                        }
                                    }

                                    override fun disposable(d: Disposable) {
                                    }
                                })
                            }
                        }
                    })
            }
        })
        iv_service.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                val pop = ServicePopup(mContext)
                XPopup.Builder(mContext).hasBlurBg(true).asCustom(pop).show()
            }
        })
        tv_withdrawal.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // alipay_state 0 or 3 asks the user to bind Alipay, 1 means review is pending, and
                // 2 allows withdrawal. Null or any other value does nothing.
                when (App.userInfo?.info?.alipay_state) {
                    0, 3 -> XPopup.Builder(mContext).hasBlurBg(true).asCustom(BindHintPopup(mContext).apply {
                        click = object : CustomClickListener {
                            override fun onCustomClick(v: View) {
                                this@apply.dismiss()
                                startActivity(BindAlipayActivity::class.java)
                            }
                        }
                    }).show()
                    1 -> CustomToast.info("认证信息审核中")
                    2 -> XPopup.Builder(mContext).hasBlurBg(true).asCustom(WithdrawalPopup(mContext).apply {
                        // The balance offered is the text on screen, last set by
                        // unreadMsgNumSuccess from the wallet field.
                        balance = tv_balance.text.toString()
                        withdrawal = object : WithdrawalPopup.Withdrawal {
                            override fun withdrawal(money: String) {
                                showLoading()
                                presenter.withdrawal(money)
                            }
                        }
                    }).show()
                }
            }
        })
        tv_wifi_set.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(WifiActivity::class.java)
            }
        })
        tv_address.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(AddressActivity::class.java, Bundle().apply {
                    putBoolean("isNeedReturn",false)
                })
            }
        })
        tv_extension.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                XPopup.Builder(mContext).hasBlurBg(true).asCustom(IntroducePopup(mContext)).show()
            }
        })
        tv_reward_detail.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(RewardActivity::class.java)
            }
        })
        tv_order.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(OrderActivity::class.java, Bundle().apply {
                    putInt("type", 0)
                })
            }
        })
        tv_cart.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(CartActivity::class.java)
            }
        })
        tv_message.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // The messages are marked read before the message screen opens.
                presenter.readMsg()
                startActivity(MessageActivity::class.java)
            }
        })
        tv_user_info.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(UserInfoActivity::class.java)
            }
        })
        tv_applets.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(AppletsActivity::class.java)
            }
        })
        tv_feedback.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(FeedBackActivity::class.java)
            }
        })
        tv_set.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(SetActivity::class.java)
            }
        })
        tv_user_agreement.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(ShowContentActivity::class.java, Bundle().apply {
                    putInt("type", 1)
                })
            }
        })
        tv_privacy_policy.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(ShowContentActivity::class.java, Bundle().apply {
                    putInt("type", 2)
                })
            }
        })
        // This fragment registered itself just above, so its own subscriber receives this event
        // and calls getUserInfo. Posting before register would miss it.
        EventBus.getDefault().post(Event(6, 0, ""))
    }

    override fun getBannerList(data: Banner) {
        mBGABanner.setData(data.info.list, null)
        mBGABanner.setAdapter { _, itemView, model, _ ->
            itemView as ImageView
            itemView.scaleType = ImageView.ScaleType.FIT_XY
            // FIT_XY stretches each banner image to fill the item, ignoring its aspect ratio.
            Glide.with(mContext).load(App.getPath((model as Banner.Bean).img)).into(itemView)
        }
        mBGABanner.setDelegate { banner, itemView, model, position ->
            model as Banner.Bean
            // Types 2 and 3 only post events 5 and 4 for other subscribers. Types 6 and 7 open
            // screens, and any other type is ignored.
            when (model.type) {
                // A url of "#" marks a type-1 banner with no link, so tapping it does nothing.
                1 -> if (model.url != "#") {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(model.url)
                    startActivity(intent)
                }
                2 -> EventBus.getDefault().post(Event(5, 0, ""))
                3 -> EventBus.getDefault().post(Event(4, 0, ""))
                6 -> startActivity(WifiActivity::class.java)
                7 -> startActivity(ApplyActivity::class.java)
            }
        }
    }

    override fun editInfoSuccess(msg: String) {
        hideLoading {
            CustomToast.success("修改成功")
            // Event 6 makes function request user info again, so the header shows the new avatar.
            EventBus.getDefault().post(Event(6, 0, ""))
        }
    }

    override fun editInfoFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun unreadMsgNumSuccess(data: UnReadMsg) {
        data.info.let {
            // Zero or a negative count hides the badge, and its text is reset to "0".
            if (it.unread_num > 0) {
                tv_number.visibility = View.VISIBLE
                tv_number.text = it.unread_num.toString()
            } else {
                tv_number.visibility = View.GONE
                tv_number.text = "0"
            }
            tv_balance.text = it.wallet
            SpanUtils.with(tv_reward_all)
                .append("累计奖励\n").append(it.cumulative).setBold().setLineHeight(80)
                .create()
            SpanUtils.with(tv_reward_friends)
                .append("朋友奖励\n").append(it.friend).setBold().setLineHeight(80)
                .create()
            SpanUtils.with(tv_reward_circle)
                .append("圈子奖励\n").append(it.circle).setBold().setLineHeight(80)
                .create()
            SpanUtils.with(tv_reward_withdrawal)
                .append("累计提取\n").append(it.withdrawal).setBold().setLineHeight(80)
                .create()
        }
    }

    override fun withdrawalSuccess(data: Any) {
        hideLoading {
            // Re-fetching refreshes the wallet balance and reward totals after the withdrawal, not
            // only the unread count.
            presenter.unreadMsgNum()
        }
    }

    override fun withdrawalFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the unread badge, wallet and reward totals are refreshed each
        // time this screen returns.
        presenter.unreadMsgNum()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun function(event: Event) {
        // Event 6 requests user info, and event 7 redraws the header from App.userInfo. Other
        // event types are ignored here.
        when (event.type) {
            6 -> presenter.getUserInfo()
            7 -> {
                App.userInfo?.info?.let {
                    Glide.with(mContext).load(App.getPath(it.avatar)).circleCrop().into(iv_header)
                    tv_id.text = it.mobile
                    // A non-empty invite code swaps the banner for the reward card. An empty code
                    // shows the banner instead.
                    if (it.invate_code.isNotEmpty()) {
                        mBGABanner.visibility = View.GONE
                        cv_reward.visibility = View.VISIBLE
                    } else {
                        mBGABanner.visibility = View.VISIBLE
                        cv_reward.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        EventBus.getDefault().unregister(this)
    }

}
