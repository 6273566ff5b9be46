// Stand-in for the EasyPhotos library (not served): one picked picture. No crop is done, so
// cropPath is the local copy of the picked file, the same as path.
package com.huantansheng.easyphotos.models.album.entity

data class Photo(val path: String, val cropPath: String = path)
