/*
 * Shows a centred popup with a customer-service QR code and account number, and lets the user copy
 * the number or save a composed image to the album. onCreate starts a background Glide load of the
 * QR image and stores the result in bitmap on the main thread. The number field is filled right
 * away from App.serviceInfo. The save button hands the popup to SaveImageTask, which reads bitmap
 * and number and calls createPic to draw both onto a background resource.
 */
package com.torravik.shulian.ui.product

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.core.CenterPopupView

class ServicePopup(mContext: Context) : CenterPopupView(mContext) {
    /**
     * Stays null until the background load finishes. SaveImageTask saves nothing while it is
     * null.
     */
    internal var bitmap: Bitmap? = null
    internal var number = ""

    override fun onCreate() {
        super.onCreate()
        // 二维码
        App.serviceInfo?.info?.info?.let { wx ->
            ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<Bitmap>() {
                // submit().get() blocks until the image is loaded, which is why it runs on
                // ThreadUtils' single background thread and not on the UI thread.
                override fun doInBackground(): Bitmap {
                    return Glide.with(context).asBitmap().load(App.getPath(wx.qrcode)).submit().get()
                }

                override fun onSuccess(result: Bitmap) {
                    bitmap = result
                    findViewById<ImageView>(R.id.iv_code).setImageBitmap(bitmap)
                }
            })
            // 微信号
            number = wx.wxnumber
        }
        // If any link of the serviceInfo chain is null, no QR load starts and number keeps its
        // initial value, so this label and the copy button both use that value.
        findViewById<TextView>(R.id.tv_wx).text = "微信号:$number"
        // 关闭
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                dismiss()
            }
        })
        // 保存
        findViewById<ImageView>(R.id.iv_save).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                if (PermissionUtils.isGranted(PermissionConstants.STORAGE)) {
                    ThreadUtils.executeBySingle(SaveImageTask(this@ServicePopup))
                    dismiss()
                } else {
                    // This branch only makes the permission request; the save does not start until
                    // the user taps again after granting it.
                    PermissionUtils.permission(PermissionConstants.STORAGE).request()
                }
            }
        })
        // 复制
        findViewById<ImageView>(R.id.iv_copy).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                ClipboardUtils.copyText(number)
                CustomToast.success("微信号复制成功")
                dismiss()
            }
        })
    }

    /**
     *将二维码和微信号绘制到背景图上
     */
    fun createPic(qrCode: Bitmap, number: String): Bitmap {
        val bg = BitmapFactory.decodeResource(resources, R.mipmap.service_save_bg)
        val bmp = Bitmap.createBitmap(bg.width, bg.height, Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(bmp)
        canvas.drawBitmap(bg, Matrix(), null)

        val matrix = Matrix()
        // Each axis is scaled separately, so the QR becomes a square bg.width / 2.7 pixels wide.
        // For a 1080-wide background that is 400 px, centred at x = 540 - 200 = 340 and placed
        // bg.height / 3.3 down.
        matrix.postScale(bg.width / 2.7f / qrCode.width, bg.width / 2.7f / qrCode.height)
        val bitmap = Bitmap.createBitmap(qrCode, 0, 0, qrCode.width, qrCode.height, matrix, true)
        val matrixCode = Matrix()
        matrixCode.postTranslate((bg.width / 2 - bitmap.width / 2).toFloat(), (bg.height / 3.3).toFloat())
        canvas.drawBitmap(bitmap, matrixCode, null)

        val rect = Rect()
        val mPaint = Paint()
        mPaint.color = Color.WHITE
        mPaint.style = Paint.Style.FILL//画笔属性是实心
        mPaint.textSize = SizeUtils.sp2px(20f).toFloat()//字号
        mPaint.isAntiAlias = true//抗锯齿
        val text = "微信号：$number"
        mPaint.getTextBounds(text, 0, text.length, rect)
        // bg.height / 4 is integer division done before the multiply, so for a height of 1920 the
        // baseline y is 480 * 3.4 = 1632. The x offset centres the measured text width.
        canvas.drawText(text, (bg.width - rect.width()) / 2f, (bg.height / 4 * 3.4).toFloat(), mPaint)
        return bmp

    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_service
    }
}
