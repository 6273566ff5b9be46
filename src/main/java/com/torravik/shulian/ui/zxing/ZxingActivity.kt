/*
 * Runs a QR scanning screen for joining wifi. The ZXingView reports decode results and brightness
 * changes back through the Delegate callbacks, and an album picker feeds a chosen image into the
 * same decoder. initData wires the back button, album, flashlight and camera permission, and it
 * creates the Handler that setResult later uses to hide its message. A matching code opens
 * ConnectWifiActivity with a guid and closes this screen; anything else resumes scanning and shows
 * a message for 2000 ms. The camera is stopped in onStop and released in onDestroy.
 */
package com.torravik.shulian.ui.zxing

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.VibrateUtils
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.ui.wifi.ConnectWifiActivity
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.torravik.shulian.utils.GlideEngine
import com.torravik.shulian.widget.NavigationBar
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.lxj.xpopup.XPopup
import com.ruffian.library.widget.RCheckBox
import com.ruffian.library.widget.RTextView
import android.net.Uri
import kotlinx.android.synthetic.main.activity_zxing.*

class ZxingActivity : BaseActivity(), QRCodeView.Delegate {
    // Stays null until initData runs; setResult uses safe calls, so before that the message is
    // shown but never scheduled to hide.
    private var handler: Handler? = null
    // Scan-box tip texts that onCameraAmbientBrightnessChanged switches between, comparing against
    // them before each reassignment.
    private val DARK_TIP: String = "环境过暗，请打开闪光灯"
    private val TIP: String = "将二维码放入框内，即可自动扫描"
    override fun initData() {
        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // The camera is stopped before the exit transition starts.
                mZXingView.stopCamera()
                finishAfterTransition()
            }
        })
        mZXingView.setDelegate(this)
        open_photo.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                EasyPhotos.createAlbum(this@ZxingActivity, false, GlideEngine.getInstance())
                    .start(object : SelectCallback() {
                        override fun onResult(
                            photos: java.util.ArrayList<Photo>?,
                            paths: java.util.ArrayList<String>?,
                            isOriginal: Boolean
                        ) {
                            // A null paths list does nothing, and only the first selected path is
                            // decoded.
                            if (paths != null) {
                                // Album results can come back as content URIs, which are not file
                                // paths. They are turned into a file first, and its absolute path
                                // is passed to decodeQRCode. One that gives no file is reported as
                                // no code found.
                                if (paths[0].startsWith("content://")) {
                                    val imgUri = Uri.parse(paths[0])
                                    UriUtils.uri2File(imgUri)?.let { mZXingView.decodeQRCode(it.absolutePath) } ?: onScanQRCodeSuccess(null)
                                } else {
                                    mZXingView.decodeQRCode(paths[0])
                                }
                            }
                        }
                    })
            }
        })
        open_light.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                mZXingView.openFlashlight()
            else
                mZXingView.closeFlashlight()
        }
        handler = Handler(mainLooper)
        // The camera starts only once permission is granted. A permanent denial offers a dialog
        // that opens the app settings, and any other denial only shows a warning toast.
        PermissionUtils.permission(PermissionConstants.CAMERA)
            .callback { isAllGranted, _, deniedForever, _ ->
                if (isAllGranted) {
                    mZXingView.startCamera()
                } else if (deniedForever.size > 0) {
                    XPopup.Builder(mContext)
                        .asConfirm(
                            "提示",
                            "相机权限不可用，是否去设置？",
                            { PermissionUtils.launchAppDetailsSettings() }
                        )
                        .show()
                } else {
                    CustomToast.warning("拒绝权限，部分功能无法使用")
                }
            }
            .request()
    }

    override fun onStart() {
        super.onStart()
        // Scanning and the scan rectangle are turned on at each onStart, while the camera itself
        // is started by the permission callback.
        mZXingView.startSpotAndShowRect()
    }

    override fun onStop() {
        mZXingView.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        mZXingView.onDestroy()
        super.onDestroy()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        VibrateUtils.vibrate(200)
        // A result is accepted only if it contains the expected address prefix; null, which the
        // album path also sends when no file could be made, falls to the else branch.
        if (result != null && result.contains("https://file.qrcode.example") && result.split("/").isNotEmpty()) {
            val bundle = Bundle()
            // The guid is the text after the last slash. For example, a result ending in "/ab12"
            // gives "ab12", and one ending in "/" gives an empty guid.
            val guid = result.split("/").last()
            bundle.apply {
                putString("guid", guid)
            }
            startActivity(ConnectWifiActivity::class.java, bundle)
            mZXingView.stopCamera()
            finishAfterTransition()
        } else {
            // Scanning resumes so another code can be read. A null result shows the not-recognised
            // text, and any other text is shown after the invalid-code prefix.
            mZXingView.startSpot()
            setResult(if (result == null) "未识别到二维码" else "无效的二维码:" + result)
        }
    }

    private fun setResult(result: String) {
        tv_result.visibility = View.VISIBLE
        tv_result.text = result
        // Clearing the pending hide first restarts the 2000 ms timer, so an earlier post cannot
        // hide a newer message early.
        handler?.removeCallbacks(runnable)
        handler?.postDelayed(runnable, 2000)
    }

    // As a property this is built during construction, so it already exists when setResult first
    // posts it.
    private val runnable = Runnable {
        tv_result.visibility = View.GONE
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态，接入方也可以根据 isDark 的值来实现其他交互效果
        if (isDark) {
            // Comparing first avoids resetting the same tip on every brightness callback.
            if (mZXingView.scanBoxView.tipText != DARK_TIP) {
                mZXingView.scanBoxView.tipText = DARK_TIP
            }
        } else {
            if (mZXingView.scanBoxView.tipText != TIP) {
                mZXingView.scanBoxView.tipText = TIP
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        // 此处可修改为自定义提示
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key stops the camera before the default handling closes the screen.
            mZXingView.stopCamera()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun layoutId(): Int {
        return R.layout.activity_zxing
    }
}
