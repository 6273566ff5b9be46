// Stand-in for the EasyPhotos library (not served): the result of an album pick. The app's
// overrides take nullable lists, so the parameters are nullable here too.
package com.huantansheng.easyphotos.callback

import com.huantansheng.easyphotos.models.album.entity.Photo

abstract class SelectCallback {
    abstract fun onResult(photos: ArrayList<Photo>?, paths: ArrayList<String>?, isOriginal: Boolean)
}
