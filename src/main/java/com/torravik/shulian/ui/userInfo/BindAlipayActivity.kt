/*
 * Collects a name, an account and two cropped images, then submits them through
 * BindAlipayPresenter. Each image goes album picker, then a 2:1 crop, then a fresh upload token
 * from RetrofitManager, then a Qiniu UploadManager.put; the key it returns is kept in pros or cons
 * and a local preview is shown. Submit checks all four values, shows loading and waits for
 * alipayInfoEditSuccess or alipayInfoEditFail, which both hide it. The presenter is attached in
 * initData and detached in onDestroy, and token-request disposables are handed to it.
 */
package com.torravik.shulian.ui.userInfo

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.Token
import com.torravik.shulian.net.RetrofitManager
import com.torravik.shulian.utils.AnimUtil
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.torravik.shulian.utils.GlideEngine
import com.torravik.shulian.widget.NavigationBar
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UploadManager
import com.ruffian.library.widget.RTextView
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class BindAlipayActivity : BaseActivity(), BindAlipayContact.View {

    /**
     * Shared by the submit flow and both token requests; its view link lasts from initData to
     * onDestroy.
     */
    private val presenter = BindAlipayPresenter()

    /**
     * Upload key for the first image. It stays empty until an upload succeeds, and submit stops
     * while it is empty.
     */
    var pros = ""

    /**
     * Upload key for the second image, with the same empty-means-missing rule as pros.
     */
    var cons = ""

    override fun initData() {
        // Attached before any listener is set, so the presenter has a view before the first submit
        // can reach it.
        presenter.attachView(this)

        findViewById<NavigationBar>(R.id.mNavigation).setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }

        })

        // Opens the album with the camera entry enabled and a free-style crop starting at a 2:1
        // ratio. Only the first returned photo's cropPath is used.
        findViewById<ImageView>(R.id.iv_add_pros).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                EasyPhotos.createAlbum(this@BindAlipayActivity, true, GlideEngine.getInstance())
                    .isCrop(true)
                    .setFreeStyleCropEnabled(true)
                    .setAspectRatio(2f, 1f)
                    .setCameraLocation(0)
                    .start(object : SelectCallback() {
                        override fun onResult(photos: ArrayList<Photo>?, paths: ArrayList<String>?, isOriginal: Boolean) {
                            // A null photo list skips the token request and the upload, leaving
                            // pros unchanged.
                            photos?.let { images ->
                                RetrofitManager.getUploadToken(object : BaseObserver<Token>() {
                                    override fun success(code: Int, msg: String, data: Token) {
                                        // Uploads the cropped file under App.imgName with the
                                        // fetched token and no extra options. The callback runs
                                        // when the upload completes and receives the stored key.
                                        UploadManager().put(images[0].cropPath, App.imgName, data.info.token, { key, info, response ->
                                            // The screen may have been left while the upload ran.
                                            if (isDestroyed) return@put
                                            if (info.isOK) {
                                                // A successful re-upload overwrites the earlier key.
                                                // A failed one leaves the previous key, and its
                                                // preview, in place.
                                                pros = key
                                                // The preview loads from the local crop file, not
                                                // from the uploaded copy.
                                                Glide.with(mContext).load(images[0].cropPath).into(findViewById<ImageView>(R.id.iv_pros))
                                            } else {
                                                CustomToast.error("上传失败")
                                            }
                                        }, null)
                                    }

                                    override fun failure(code: Int, msg: String) {
                                        CustomToast.error(msg)
                                    }

                                    override fun disposable(d: Disposable) {
                                        presenter.addDisposable(d)
                                    }

                                })
                            }
                        }

                    })
            }

        })

        // Same pick, crop, token and upload chain as the first image, but it fills cons and
        // iv_cons.
        findViewById<ImageView>(R.id.iv_add_cons).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                EasyPhotos.createAlbum(this@BindAlipayActivity, true, GlideEngine.getInstance())
                    .isCrop(true)
                    .setFreeStyleCropEnabled(true)
                    .setAspectRatio(2f, 1f)
                    .setCameraLocation(0)
                    .start(object : SelectCallback() {
                        override fun onResult(photos: ArrayList<Photo>?, paths: ArrayList<String>?, isOriginal: Boolean) {
                            photos?.let { images ->
                                RetrofitManager.getUploadToken(object : BaseObserver<Token>() {
                                    override fun success(code: Int, msg: String, data: Token) {
                                        // Same upload call as the first image, so both images use
                                        // the same key name, App.imgName.
                                        UploadManager().put(images[0].cropPath, App.imgName, data.info.token, { key, info, response ->
                                            // The screen may have been left while the upload ran.
                                            if (isDestroyed) return@put
                                            if (info.isOK) {
                                                cons = key
                                                Glide.with(mContext).load(images[0].cropPath).into(findViewById<ImageView>(R.id.iv_cons))
                                            } else {
                                                CustomToast.error("上传失败")
                                            }
                                        }, null)
                                    }

                                    override fun failure(code: Int, msg: String) {
                                        CustomToast.error(msg)
                                    }

                                    override fun disposable(d: Disposable) {
                                        presenter.addDisposable(d)
                                    }

                                })
                            }
                        }

                    })
            }

        })

        // Submit validates, then hands the four strings to the presenter; the result comes back
        // through the two View callbacks below.
        findViewById<RTextView>(R.id.tv_submit).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {

                val name = findViewById<EditText>(R.id.et_name).text.toString()

                val account = findViewById<EditText>(R.id.et_account).text.toString()

                // Checks run in the order name, account, first image, second image. The first
                // failure shows a warning, shakes its view and returns, so only one problem is
                // reported per tap. isEmpty lets whitespace-only text pass.
                if (name.isEmpty()) {
                    CustomToast.warning("请输入您的姓名")
                    AnimUtil.shakeAnimation(findViewById<EditText>(R.id.et_name))
                    return
                }

                if (account.isEmpty()) {
                    CustomToast.warning("请输入您的支付宝账号")
                    AnimUtil.shakeAnimation(findViewById<EditText>(R.id.et_account))
                    return
                }

                if (pros.isEmpty()) {
                    CustomToast.warning("请上传身份证正面")
                    AnimUtil.shakeAnimation(findViewById<ImageView>(R.id.iv_add_pros))
                    return
                }

                if (cons.isEmpty()) {
                    CustomToast.warning("请上传身份证反面")
                    AnimUtil.shakeAnimation(findViewById<ImageView>(R.id.iv_add_cons))
                    return
                }

                // Loading is shown only after every check passes; both result callbacks hide it.
                showLoading()
                presenter.alipayInfoEdit(name, account, pros, cons)
            }

        })

    }

    override fun layoutId(): Int {
        return R.layout.activity_bind_alipay
    }

    /**
     * Waits for the loading view to hide, then posts Event(6, 0, "") on the default EventBus and
     * closes the screen. The server message is not shown.
     */
    override fun alipayInfoEditSuccess(msg: String) {
        hideLoading(callBack = {
            EventBus.getDefault().post(Event(6, 0, ""))
            finishAfterTransition()
        })
    }

    /**
     * The error toast appears only after loading is hidden, and the screen stays open with its
     * entered values.
     */
    override fun alipayInfoEditFail(msg: String) {
        hideLoading(callBack = {
            CustomToast.error(msg)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached after super.onDestroy, so presenter callbacks arriving after this point find no
        // view.
        presenter.detachView()
    }

}
