/*
 * Builds two shareable WiFi QR posters and shows them in a centered popup. When the popup is
 * created, a single background thread downloads the QR image with Glide. When the download
 * finishes, getCode1 and getCode2 each paint that image onto their own background drawable, along
 * with the alias name and a name/password line; the results go into bitmap1 and bitmap2, and the
 * image view shows bitmap2. Two checkboxes decide which poster the image view, the preview button,
 * the full-screen viewer and the album save all use. wifiInfo must be set before the popup is
 * created, because onCreate reads it.
 */
package com.torravik.shulian.ui.wifi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.model.WifiList
import com.torravik.shulian.utils.BitmapGlideImageLoader
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.ruffian.library.widget.RTextView
import java.io.File

/**
 * 生成WIFI配置二维码
 */
class WifiInfoPopup(mContext: Context) : CenterPopupView(mContext) {

    /**
     * The caller sets this before showing the popup; qr_code, alias_name, name and password are
     * read only in onCreate, when the download starts and when it finishes.
     */
    var wifiInfo: WifiList.Bean? = null
    /**
     * Poster drawn on code_bg_1 and shown when cb_1 is checked; it stays null until the QR
     * download finishes.
     */
    var bitmap1: Bitmap? = null
    /**
     * Poster drawn on code_bg_2; once both posters are built, the image view shows this one first.
     */
    var bitmap2: Bitmap? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_wifi_info
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                dismiss()
            }
        })

        // submit().get() blocks until Glide returns the bitmap, so the load runs on ThreadUtils'
        // single background thread, and the view work happens in onSuccess.
        ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<Bitmap>() {
            override fun doInBackground(): Bitmap {
                return Glide
                    .with(context)
                    .asBitmap()
                    .load(App.getPath(wifiInfo?.qr_code.toString()))
                    .submit()
                    .get()
            }

            // Both posters use the same downloaded bitmap and the same two texts; they differ only
            // in background and layout.
            override fun onSuccess(result: Bitmap) {
                bitmap1 = getCode1(
                    result,
                    wifiInfo?.alias_name.toString(),
                    "WiFi账号：${wifiInfo?.name}  WiFi密码：${wifiInfo?.password}"
                )
                bitmap2 = getCode2(
                    result,
                    wifiInfo?.alias_name.toString(),
                    "WiFi账号：${wifiInfo?.name}  WiFi密码：${wifiInfo?.password}"
                )
                findViewById<ImageView>(R.id.iv_code).setImageBitmap(bitmap2)
            }
        })

        // Together with the cb_2 listener, this keeps exactly one box checked: checking one clears
        // the other, and clearing a box while the other is also clear checks it again. Example:
        // the user unticks cb_1 while cb_2 is clear, so cb_1 is rechecked; this listener then
        // fires again with true, clears cb_2 (already clear) and shows bitmap1.
        findViewById<CheckBox>(R.id.cb_1).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.cb_2).isChecked = false
                findViewById<ImageView>(R.id.iv_code).setImageBitmap(bitmap1)
            } else {
                if (!findViewById<CheckBox>(R.id.cb_2).isChecked) {
                    findViewById<CheckBox>(R.id.cb_1).isChecked = true
                }
            }
        }

        findViewById<CheckBox>(R.id.cb_2).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<CheckBox>(R.id.cb_1).isChecked = false
                findViewById<ImageView>(R.id.iv_code).setImageBitmap(bitmap2)
            } else {
                if (!findViewById<CheckBox>(R.id.cb_1).isChecked) {
                    findViewById<CheckBox>(R.id.cb_2).isChecked = true
                }
            }
        }

        // Opens XPopup's image viewer on the poster of whichever box is checked, with the viewer's
        // save button hidden so saving goes through tv_save.
        findViewById<ImageView>(R.id.iv_code).setOnClickListener {
            if (findViewById<CheckBox>(R.id.cb_1).isChecked) {
                XPopup.Builder(context)
                    .asImageViewer(
                        findViewById<ImageView>(R.id.iv_code),
                        bitmap1,
                        BitmapGlideImageLoader()
                    )
                    .isShowSaveButton(false)
                    .show()
            } else if (findViewById<CheckBox>(R.id.cb_2).isChecked) {
                XPopup.Builder(context)
                    .asImageViewer(
                        findViewById<ImageView>(R.id.iv_code),
                        bitmap2,
                        BitmapGlideImageLoader()
                    )
                    .isShowSaveButton(false)
                    .show()
            }
        }

        findViewById<RTextView>(R.id.tv_preview).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Reuses the image view's click handler, so the preview button and a tap on the
                // image behave the same way.
                findViewById<ImageView>(R.id.iv_code).performClick()
            }
        })

        findViewById<RTextView>(R.id.tv_save).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Without the storage permission, the permission is only requested and nothing is
                // saved; the user has to tap again after granting it.
                if (PermissionUtils.isGranted(PermissionConstants.STORAGE)) {
                    ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<File?>() {
                        override fun doInBackground(): File? {
                            // The checked box picks the poster; save2Album returns the written
                            // file or null, and onSuccess turns that into the success or failure
                            // toast.
                            return if (findViewById<CheckBox>(R.id.cb_1).isChecked)
                                ImageUtils.save2Album(bitmap1, Bitmap.CompressFormat.JPEG)
                            else if (findViewById<CheckBox>(R.id.cb_2).isChecked)
                                ImageUtils.save2Album(bitmap2, Bitmap.CompressFormat.JPEG)
                            else
                                null
                        }

                        override fun onSuccess(result: File?) {
                            if (result != null) {
                                CustomToast.success("保存成功")
                            } else {
                                CustomToast.error("保存失败")
                            }
                        }
                    })
                    // The popup closes right after the save is queued; the toast appears when the
                    // background task finishes.
                    dismiss()
                } else {
                    PermissionUtils.permission(PermissionConstants.STORAGE).request()
                }
            }
        })

    }

    /**
     * Draws the code_bg_1 poster at the background drawable's own size, in this order: the
     * drawable; the alias name in white bold 23sp, centred, with its baseline at height/4.8; info
     * in 14sp, centred at height/1.11; then the QR scaled to a third of the background height.
     * Example with a 720x960 background and a 300-pixel QR: the name baseline is at y 200, the
     * info baseline near 865, the scale is 320/300 ≈ 1.07, and the QR's top-left corner is at
     * (100, about 436).
     */
    private fun getCode1(qrCode: Bitmap, aliasName: String, info: String): Bitmap {
        val code = BitmapFactory.decodeResource(resources, R.mipmap.code_bg_1)
        val newBmp = Bitmap.createBitmap(code.width, code.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBmp)
        canvas.drawBitmap(code, Matrix(), null)

        val rect1 = Rect()
        val paint1 = Paint()
        paint1.color = Color.WHITE
        paint1.style = Paint.Style.FILL
        paint1.textSize = SizeUtils.sp2px(23f).toFloat()
        paint1.isAntiAlias = true
        paint1.typeface = Typeface.DEFAULT_BOLD
        // getTextBounds gives the painted width, so x = (width - textWidth)/2 centres the line; a
        // line wider than the background gets a negative x and is clipped on both sides.
        paint1.getTextBounds(aliasName, 0, aliasName.length, rect1)
        canvas.drawText(
            aliasName,
            (code.width - rect1.width()) / 2f,
            code.height / 4.8f,
            paint1
        )

        val rect2 = Rect()
        val paint2 = Paint()
        paint2.color = ColorUtils.getColor(R.color.color540600)
        paint2.style = Paint.Style.FILL
        paint2.textSize = SizeUtils.sp2px(14f).toFloat()
        paint2.isAntiAlias = true
        paint2.getTextBounds(info, 0, info.length, rect2)
        canvas.drawText(
            info,
            (code.width - rect2.width()) / 2f,
            code.height / 1.11f,
            paint2
        )

        // postScale runs before postTranslate, so the QR is scaled about its top-left corner first
        // and the translation stays in unscaled background pixels.
        val matrix = Matrix()
        val scale = code.height / 3f / qrCode.height.toFloat()
        matrix.postScale(scale, scale)
        matrix.postTranslate(code.width / 7.2f, code.height / 2.2f)
        canvas.drawBitmap(qrCode, matrix, null)

        return newBmp
    }

    /**
     * Follows the same steps as getCode1 but on code_bg_2 with other ratios: name baseline at
     * height/5.6, info at height/1.09, QR scaled to height/2.6 and placed at (width/5.6,
     * height/2.35). With a 720x960 background and a 300-pixel QR, the name sits at y about 171 and
     * the info at about 881; the scale is about 1.23, so the QR is about 369 pixels tall with its
     * top-left corner near (129, 409).
     */
    private fun getCode2(qrCode: Bitmap, aliasName: String, info: String): Bitmap {
        val code = BitmapFactory.decodeResource(resources, R.mipmap.code_bg_2)
        //创建一个和原图一样大小的图片
        val newBmp = Bitmap.createBitmap(code.width, code.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBmp)
        //首先绘制原图
        canvas.drawBitmap(code, Matrix(), null)

        val rect1 = Rect()
        val paint1 = Paint()
        paint1.color = Color.WHITE
        paint1.style = Paint.Style.FILL
        paint1.textSize = SizeUtils.sp2px(23f).toFloat()
        paint1.isAntiAlias = true
        paint1.typeface = Typeface.DEFAULT_BOLD
        paint1.getTextBounds(aliasName, 0, aliasName.length, rect1)
        canvas.drawText(
            aliasName,
            (code.width - rect1.width()) / 2f,
            code.height / 5.6f,
            paint1
        )

        val rect2 = Rect()
        val paint2 = Paint()
        paint2.color = ColorUtils.getColor(R.color.color540600)
        paint2.style = Paint.Style.FILL
        paint2.textSize = SizeUtils.sp2px(14f).toFloat()
        paint2.isAntiAlias = true
        paint2.getTextBounds(info, 0, info.length, rect2)
        canvas.drawText(
            info,
            (code.width - rect2.width()) / 2f,
            code.height / 1.09f,
            paint2
        )

        val matrix = Matrix()
        val scale = code.height / 2.6f / qrCode.height.toFloat()
        matrix.postScale(scale, scale)
        matrix.postTranslate(code.width / 5.6f, code.height / 2.35f)
        canvas.drawBitmap(qrCode, matrix, null)

        return newBmp
    }

}
