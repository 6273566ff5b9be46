// Part of the stand-in for the app's backend (see StubServer.kt): the images it makes and serves.
package com.torravik.shulian.stubserver

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

internal object Images {
    private val palette = listOf(0x4F86F7, 0x2EB872, 0xF5A623, 0xE8505B, 0x8E6CEF, 0x14B8C4, 0xFF7F50, 0x5C6BC0)
    private val cache = ConcurrentHashMap<String, ByteArray>()

    init {
        System.setProperty("java.awt.headless", "true")
    }

    /** A solid-colour PNG; the colour follows from the name, so each seeded image looks the same every run. */
    fun solid(name: String, w: Int, h: Int): ByteArray = cache.getOrPut("$name@${w}x$h") {
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color(palette[Math.floorMod(name.hashCode(), palette.size)])
            fillRect(0, 0, w, h)
            dispose()
        }
        png(image)
    }

    fun qr(text: String, size: Int = 400): ByteArray {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 2)
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        return png(image)
    }

    /** Whether zxing reads [text] back from [png], plainly and trying harder (it misses a few clean codes). */
    fun readsBack(png: ByteArray, text: String): Boolean {
        val image = ImageIO.read(ByteArrayInputStream(png))
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        return listOf(emptyMap(), mapOf(DecodeHintType.TRY_HARDER to true)).all { text(pixels, image.width, image.height, it) == text }
    }

    /** The text of the code in these ARGB pixels, or null. */
    fun text(pixels: IntArray, w: Int, h: Int, hints: Map<DecodeHintType, Any> = emptyMap()): String? =
        runCatching { MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(w, h, pixels))), hints).text }.getOrNull()

    private fun png(image: BufferedImage) = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

    fun sha1(bytes: ByteArray): String = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }
}
