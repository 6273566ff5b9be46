// Stand-in for the BGAQRCode library (not served in the needed version): QR code encoding with
// zxing core (served), error correction H, margin 1, `color` on white, with an optional logo
// drawn in the centre at about 1/5 of the size.
package cn.bingoogolapple.qrcode.zxing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QRCodeEncoder {
    /** Encodes [content]; throws IllegalArgumentException when it is null or empty. */
    fun syncEncodeQRCode(content: String?, size: Int, color: Int, logo: Bitmap?): Bitmap {
        require(!content.isNullOrEmpty()) { "nothing to encode" }
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "utf-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) color else Color.WHITE }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        if (logo != null && logo.width > 0 && logo.height > 0) {
            val box = minOf(width, height) / 5f
            val scale = box / maxOf(logo.width, logo.height)
            val w = logo.width * scale
            val h = logo.height * scale
            val dst = RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
            Canvas(bitmap).drawBitmap(logo, null, dst, Paint(Paint.FILTER_BITMAP_FLAG))
        }
        return bitmap
    }
}
