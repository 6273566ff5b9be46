/*
 * Shows a centered popup with a QR code for the app's Android download URL and the user's invite
 * code, and lets the user enlarge or save a composed poster. onCreate encodes the QR code on a
 * background thread. On success it shows the raw code and passes it to getCode, which draws it
 * with the invite text onto a background image held in bitmap. The image viewer and the save
 * button both read that shared bitmap at click time, so it is null until the encoding task
 * finishes. invite must be set before the popup is shown, because onCreate reads it for both the
 * label and the poster text.
 */
package com.torravik.shulian.ui.userInfo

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

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ThreadUtils
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.utils.BitmapGlideImageLoader
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.ruffian.library.widget.RTextView

import java.io.File

///推广
class ExtensionPopup(mContext: Context) : CenterPopupView(mContext)
{

    var invite: String = ""

    /**
     * Poster built by getCode. It stays null until the QR task succeeds.
     */
    private var bitmap: Bitmap? = null

    override fun onCreate()
    {
        super.onCreate()

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : CustomClickListener
        {
            override fun onCustomClick(v: View)
            {
                dismiss()
            }
        })
        ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<Bitmap>()
        {
            override fun doInBackground(): Bitmap
            {
                // The URL is read through safe calls, so it is null when App.baseInfo or its info
                // is missing. The code is 500 px, drawn in black, with the launcher icon as the
                // centre logo.
                return QRCodeEncoder.syncEncodeQRCode(
                        App.baseInfo?.info?.android_download_url,
                        500,
                        ColorUtils.getColor(R.color.colorBlack),
                        BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                )
            }

            override fun onSuccess(result: Bitmap)
            {
                findViewById<ImageView>(R.id.iv_code).setImageBitmap(result)
                // The poster is composed in onSuccess rather than doInBackground, so its drawing
                // cost falls on the callback thread.
                bitmap = getCode(result, "邀请码：$invite")
            }
        })

        //查看大图
        findViewById<ImageView>(R.id.iv_bg).setOnClickListener {
            XPopup.Builder(context)
                    .asImageViewer(
                            findViewById(R.id.iv_bg),
                            bitmap,
                            BitmapGlideImageLoader()
                    )
                    .isShowSaveButton(false)
                    .show()
        }
        // This uses the same text that is drawn onto the poster, so the label and the saved image
        // always match.
        findViewById<TextView>(R.id.tv_invite).text = "邀请码：$invite"
        findViewById<RTextView>(R.id.tv_save).setOnClickListener(object : CustomClickListener
        {
            override fun onCustomClick(v: View)
            {
                // The save only runs when storage permission is already granted. Otherwise
                // permission is requested and the user has to tap again.
                if (PermissionUtils.isGranted(PermissionConstants.STORAGE))
                {
                    ThreadUtils.executeBySingle(object : ThreadUtils.SimpleTask<File>()
                    {
                        override fun doInBackground(): File?
                        {
                            return ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG)
                        }

                        override fun onSuccess(result: File?)
                        {
                            // A null file from save2Album is reported as a failure.
                            result?.let { CustomToast.success("保存成功") } ?: CustomToast.error("保存失败")
                        }
                    })
                    // The popup closes right after the save is queued, without waiting for it; the
                    // toast comes later from the task callback.
                    dismiss()
                } else
                {
                    PermissionUtils.permission(PermissionConstants.STORAGE).request()
                }
            }
        })
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of extension_bg. It draws the background at the
     * origin, then the invite text centred horizontally with its baseline 8 dp above the bottom
     * edge. The QR code is scaled so its height is half the background height, centred
     * horizontally, with its top at 40% of the height. For example, with a 1000×1600 background
     * and a 500 px code: scale = 1600/2/500 = 1.6, so the code becomes 800 px wide, left = (1000 −
     * 800)/2 = 100, and top = 1600/2.5 = 640.
     */
    private fun getCode(qrCode: Bitmap, invite: String): Bitmap
    {
        val bg = BitmapFactory.decodeResource(resources, R.mipmap.extension_bg)
        val image = Bitmap.createBitmap(
                bg.width,
                bg.height,
                Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(image)
        canvas.drawBitmap(bg, Matrix(), null)
        val r = Rect()
        val p = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            textSize = SizeUtils.sp2px(12f).toFloat()
            isAntiAlias = true
        }
        // The measured bounds supply the text width used to centre it.
        p.getTextBounds(invite, 0, invite.length, r)
        canvas.drawText(
                invite,
                (bg.width - r.width()) / 2f,
                (bg.height - SizeUtils.dp2px(8f)).toFloat(),
                p
        )
        val matrix = Matrix()
        val scale = bg.height / 2f / qrCode.height
        matrix.postScale(scale, scale)
        matrix.postTranslate(
                (bg.width - qrCode.width * scale) / 2f,
                bg.height / 2.5f
        )
        canvas.drawBitmap(
                qrCode,
                matrix,
                null
        )
        return image
    }

    override fun getImplLayoutId(): Int
    {
        return R.layout.popup_extension
    }
}
