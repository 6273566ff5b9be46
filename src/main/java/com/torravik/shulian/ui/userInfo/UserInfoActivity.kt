/*
 * Shows the signed-in user's profile from App.userInfo and wires its actions: change avatar,
 * addresses, Wi-Fi list, invite poster and Alipay binding. initData attaches the presenter,
 * registers with EventBus and sets the listeners that never change. refresh rebinds every
 * profile-dependent view and runs on each onResume and on every type-7 event. Changing the avatar
 * goes through photo pick and crop, an upload-token request, a file upload, and then
 * presenter.editInfo(2, key). The presenter reports back through editInfoSuccess or editInfoFail,
 * and both of them hide the loading indicator. onDestroy undoes what initData set up.
 */
package com.torravik.shulian.ui.userInfo

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ColorUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.Token
import com.torravik.shulian.net.RetrofitManager
import com.torravik.shulian.ui.address.AddressActivity
import com.torravik.shulian.ui.extension.ApplyActivity
import com.torravik.shulian.ui.wifi.MyWifiActivity
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.torravik.shulian.utils.GlideEngine
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.lxj.xpopup.XPopup
import com.qiniu.android.storage.UploadManager

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_user_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserInfoActivity : BaseActivity(), UserInfoContact.View
{

    // Linked to this view only between attachView in initData and detachView in onDestroy.
    private val presenter = UserInfoPresenter()
    override fun layoutId(): Int
    {
        return R.layout.activity_user_info
    }

    override fun initData()
    {
        presenter.attachView(this)
        EventBus.getDefault().register(this)
        mNavigation.setOnLeftClickListener(object : CustomClickListener
        {
            override fun onCustomClick(v: View)
            {
                finishAfterTransition()
            }
        })
        rl_header.setOnClickListener(object : CustomClickListener
        {
            override fun onCustomClick(v: View)
            {
                EasyPhotos.createAlbum(this@UserInfoActivity, true, GlideEngine.getInstance())
                        .isCrop(true)
                        .setCircleDimmedLayer(true)
                        .setFreeStyleCropEnabled(true)
                        .setCameraLocation(0)
                        .start(object : SelectCallback()
                        {
                            override fun onResult(photos: ArrayList<Photo>?, paths: ArrayList<String>?, isOriginal: Boolean)
                            {
                                // Nothing happens if the picker returns no photos. The loading
                                // indicator shown here is hidden either on token or upload
                                // failure, or later in editInfoSuccess or editInfoFail.
                                photos?.let {
                                    showLoading()
                                    RetrofitManager.getUploadToken(object : BaseObserver<Token>()
                                    {
                                        override fun success(code: Int, msg: String, data: Token)
                                        {
                                            val uploadManager = UploadManager()
                                            // Uploads the first photo's cropped file under the key
                                            // App.imgName. On success, the key returned to the
                                            // callback is sent as the new avatar value with edit
                                            // type 2.
                                            uploadManager.put(
                                                    photos[0].cropPath,
                                                    App.imgName,
                                                    data.info.token,
                                                    { key, info, _ ->
                                                        if (info.isOK)
                                                        {
                                                            presenter.editInfo(2, key)
                                                        } else
                                                        {
                                                            hideLoading {
                                                                CustomToast.error("上传失败")
                                                            }
                                                        }
                                                    },
                                                    null
                                            )
                                        }

                                        // A token request failure hides the loading indicator and
                                        // shows the server's message.
                                        override fun failure(code: Int, msg: String)
                                        {
                                            hideLoading {
                                                CustomToast.error(msg)
                                            }
                                        }

                                        override fun disposable(d: Disposable)
                                        {

                                        }
                                    })
                                }
                            }
                        })
            }
        })
        tv_address.setOnClickListener(object : CustomClickListener
        {
            override fun onCustomClick(v: View)
            {
                val bundle = Bundle()
                // The address screen is opened with isNeedReturn set to false.
                bundle.putBoolean("isNeedReturn", false)
                startActivity(AddressActivity::class.java, bundle)
            }
        })
        rl_wifi.setOnClickListener(object : CustomClickListener
        {
            override fun onCustomClick(v: View)
            {
                startActivity(MyWifiActivity::class.java)
            }
        })
    }

    private fun refresh()
    {
        // When App.userInfo or its info is null, nothing is rebound and the views keep their
        // previous contents.
        App.userInfo?.let {
            it.info?.let { info ->
                Glide.with(mContext)
                        .load(App.getPath(info.avatar))
                        .circleCrop()
                        .into(iv_header)
                tv_id.text = info.mobile

                // With an empty invite code, the apply button is shown; it opens ApplyActivity and
                // closes this screen. Otherwise the code is shown, and the invite row opens
                // ExtensionPopup with that code. Because refresh repeats, each call replaces the
                // listeners set by the one before.
                if (info.invate_code.isEmpty())
                {
                    tv_apply.visibility = View.VISIBLE
                    tv_invite.visibility = View.GONE
                    tv_apply.setOnClickListener(object : CustomClickListener
                    {
                        override fun onCustomClick(v: View)
                        {
                            startActivity(ApplyActivity::class.java)
                            finishAfterTransition()
                        }
                    })
                } else
                {
                    tv_apply.visibility = View.GONE
                    tv_invite.visibility = View.VISIBLE
                    tv_invite.text = info.invate_code
                    rl_invite.setOnClickListener(object : CustomClickListener
                    {
                        override fun onCustomClick(v: View)
                        {
                            XPopup.Builder(mContext)
                                    .hasBlurBg(true)
                                    .asCustom(
                                            ExtensionPopup(mContext)
                                                    .apply {
                                                        invite = info.invate_code
                                                    }
                                    )
                                    .show()
                        }
                    })
                }

                // State 1 means under review, and tapping only shows a toast. States 0 and 3 mean
                // unbound and open BindAlipayActivity. State 2 means bound and shows
                // AliPayInfoPopup. Any other value leaves tv_zf and rl_zf as they were.
                when (info.alipay_state)
                {
                    1 ->
                    {
                        tv_zf.text = "审核中"
                        tv_zf.setTextColor(ColorUtils.getColor(R.color.colorEE2A58))
                        rl_zf.setOnClickListener(object : CustomClickListener
                        {
                            override fun onCustomClick(v: View)
                            {
                                CustomToast.info("认证信息审核中")
                            }
                        })
                    }
                    0, 3 ->
                    {
                        tv_zf.text = "未绑定"
                        tv_zf.setTextColor(ColorUtils.getColor(R.color.colorEE2A58))
                        rl_zf.setOnClickListener(object : CustomClickListener
                        {
                            override fun onCustomClick(v: View)
                            {
                                startActivity(BindAlipayActivity::class.java)
                            }
                        })
                    }
                    2 ->
                    {
                        tv_zf.text = "已绑定"
                        tv_zf.setTextColor(ColorUtils.getColor(R.color.color328DE9))
                        rl_zf.setOnClickListener(object : CustomClickListener
                        {
                            override fun onCustomClick(v: View)
                            {
                                XPopup.Builder(mContext)
                                        .hasBlurBg(true)
                                        .asCustom(AliPayInfoPopup(mContext))
                                        .show()
                            }
                        })
                    }
                }
                tv_wifi_count.text = info.wifi_num.toString()
            }
        }
    }

    // Refreshing on every resume makes changes made on other screens appear when the user returns
    // here.
    override fun onResume()
    {
        super.onResume()
        refresh()
    }

    // msg is ignored and a fixed text is shown. Event type 6 is meant for other subscribers, since
    // this activity's own handler reacts only to type 7.
    override fun editInfoSuccess(msg: String)
    {
        hideLoading {
            CustomToast.success("修改成功")
            EventBus.getDefault().post(Event(6, 0, ""))
        }
    }

    override fun editInfoFail(msg: String)
    {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    // Events are delivered on the main thread, where refresh updates the views. Only type 7
    // triggers a rebind.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun function(event: Event)
    {
        if (event.type == 7)
        {
            refresh()
        }
    }

    // Unregistering pairs with the register call in initData, so the handler is not called after
    // the activity is destroyed.
    override fun onDestroy()
    {
        super.onDestroy()
        presenter.detachView()
        EventBus.getDefault().unregister(this)
    }
}
