// Stand-in for the BGAQRCode library (not served in the needed version): the scan box drawn over
// the preview, a dimmed frame with a centred square and the tip text below it.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

class ScanBoxView(context: Context) : View(context) {
    var tipText: String? = null
        set(value) {
            field = value
            invalidate()
        }

    private val density = resources.displayMetrics.density
    private val mask = Paint().apply { color = Color.parseColor("#66000000") }
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 14 * density
        textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        val side = minOf(width, height) * 0.65f
        val left = (width - side) / 2
        val top = (height - side) / 2
        canvas.drawRect(0f, 0f, width.toFloat(), top, mask)
        canvas.drawRect(0f, top + side, width.toFloat(), height.toFloat(), mask)
        canvas.drawRect(0f, top, left, top + side, mask)
        canvas.drawRect(left + side, top, width.toFloat(), top + side, mask)
        canvas.drawRect(left, top, left + side, top + side, border)
        tipText?.let { canvas.drawText(it, width / 2f, top + side + 28 * density, text) }
    }
}
