// Stand-in for the XPopup library (not served): a full-screen image viewer; a tap closes it, and an
// optional 保存 button saves the image to the album.
package com.lxj.xpopup.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ThreadUtils
import com.lxj.xpopup.interfaces.XPopupImageLoader
import java.io.File

class ImageViewerPopupView(
    context: Context,
    private val src: ImageView,
    private val url: Any?,
    private val loader: XPopupImageLoader
) : BasePopupView(context) {
    private var showSave = true
    /**
     * A plain ImageView shows one picture with no pinch zoom or paging, unlike XPopup, whose
     * viewer uses a zoomable photo view and can page through several images.
     */
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }

    fun isShowSaveButton(show: Boolean): ImageViewerPopupView = apply { showSave = show }

    override fun containerParams() = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    override fun dimColor() = Color.BLACK

    override fun onCreate() {
        super.onCreate()
        image.setOnClickListener { dismiss() }
        container.addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        if (url != null) loader.loadImage(0, url, image) else image.setImageDrawable(src.drawable)
        if (showSave && url != null) {
            val pad = (12 * resources.displayMetrics.density).toInt()
            container.addView(TextView(context).apply {
                text = "保存"
                setTextColor(Color.WHITE)
                setPadding(pad * 2, pad, pad * 2, pad)
                setOnClickListener { save() }
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        }
    }

    private fun save() {
        val app = context.applicationContext
        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<File?>() {
            override fun doInBackground(): File? = loader.getImageFile(app, url!!)
                ?.let { ImageUtils.getBitmap(it) }
                ?.let { ImageUtils.save2Album(it, Bitmap.CompressFormat.JPEG) }

            override fun onSuccess(result: File?) {
                Toast.makeText(app, if (result != null) "保存成功" else "保存失败", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
