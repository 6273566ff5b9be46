// Stand-in for the XPopup library (not served): how the image viewer loads and saves its image.
package com.lxj.xpopup.interfaces

import android.content.Context
import android.widget.ImageView
import java.io.File

interface XPopupImageLoader {
    /** Shows [uri] (a url String, a Bitmap, ...) in [imageView]. */
    fun loadImage(position: Int, uri: Any, imageView: ImageView)

    /** Returns a local file holding the image of [uri], or null; called off the main thread. */
    fun getImageFile(context: Context, uri: Any): File?
}
