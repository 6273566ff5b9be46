// Stand-in for the BGAQRCode library (not served in the needed version): the scanner view. The
// camera is a device, so startCamera/stopCamera/startSpot/startSpotAndShowRect and the flashlight
// calls are harmless no-ops (the scan box is still shown). decodeQRCode(path) really decodes an
// image file, off the main thread, and reports the text (or null) to the Delegate on the main thread.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import java.io.File

abstract class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    val scanBoxView = ScanBoxView(context)
    private var delegate: Delegate? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        addView(scanBoxView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    fun startCamera() {}
    fun stopCamera() {}
    fun startSpot() {}
    fun startSpotAndShowRect() {}
    fun openFlashlight() {}
    fun closeFlashlight() {}

    /** Drops pending decode results: nothing is reported after this. */
    fun onDestroy() {
        delegate = null
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun decodeQRCode(path: String) {
        Thread {
            val result = try {
                loadBitmap(path)?.let { decode(it) }
            } catch (e: Exception) {
                Log.w("QRCodeView", "could not decode $path", e)
                null
            }
            mainHandler.post { delegate?.onScanQRCodeSuccess(result) }
        }.start()
    }

    /** The text of the code in [bitmap], or null when there is none. Runs off the main thread. */
    protected abstract fun decode(bitmap: Bitmap): String?

    /** Decodes the image file (null if missing or not an image), sampled down so its longer side stays at most [MAX_SIDE] px. */
    private fun loadBitmap(path: String): Bitmap? {
        val file = File(path)
        if (!file.isFile) return null
        val bytes = file.readBytes()
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    private companion object {
        const val MAX_SIDE = 1600
    }
}
