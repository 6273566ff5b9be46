// Stand-in for the EasyPhotos library (not served): the image engine an album uses to show a
// picture. The app's GlideEngine implements it.
package com.huantansheng.easyphotos.engine

import android.content.Context
import android.net.Uri
import android.widget.ImageView

interface ImageEngine {
    fun loadPhoto(context: Context, uri: Uri, imageView: ImageView)
}
