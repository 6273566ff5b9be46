// Stand-in for the EasyPhotos library (not served): the entry point the app calls. The album is
// the system's own picker (see AlbumBuilder); the image engine is accepted and kept, not used.
package com.huantansheng.easyphotos

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.huantansheng.easyphotos.builder.AlbumBuilder
import com.huantansheng.easyphotos.engine.ImageEngine

object EasyPhotos {
    fun createAlbum(activity: FragmentActivity, isShowCamera: Boolean, imageEngine: ImageEngine): AlbumBuilder =
        AlbumBuilder(activity.supportFragmentManager, imageEngine)

    fun createAlbum(fragment: Fragment, isShowCamera: Boolean, imageEngine: ImageEngine): AlbumBuilder =
        AlbumBuilder(fragment.childFragmentManager, imageEngine)
}
