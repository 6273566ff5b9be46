/*
 * Loads only Bitmap sources; any other uri gives Glide null.
 */
package com.torravik.shulian.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView

import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.lxj.xpopup.interfaces.XPopupImageLoader

import java.io.File

/**
 * The image viewer's loader for a composed Bitmap.
 */
class BitmapGlideImageLoader : XPopupImageLoader {

    override fun loadImage(position: Int, uri: Any, imageView: ImageView) {
        Glide.with(imageView).load(uri as? Bitmap).into(imageView)
    }

    override fun getImageFile(context: Context, uri: Any): File? {
        // The name comes from hashCode, so saving the same bitmap again overwrites one file. A
        // non-Bitmap uri or a failed save returns null.
        val file = File(context.cacheDir, "viewer_${uri.hashCode()}.png")
        return if (uri is Bitmap && ImageUtils.save(uri, file, Bitmap.CompressFormat.PNG)) file else null
    }
}
