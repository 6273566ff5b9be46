// Stand-in for the EasyPhotos library (not served): the album builder. The crop and camera
// options are accepted, not rebuilt. start() asks the system for one image (ACTION_GET_CONTENT,
// image/*) through a headless fragment, copies it to the cache dir and reports that file; a
// cancelled pick reports nothing.
package com.huantansheng.easyphotos.builder

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.engine.ImageEngine
import com.huantansheng.easyphotos.models.album.entity.Photo
import java.io.File

class AlbumBuilder internal constructor(private val fragmentManager: FragmentManager, val imageEngine: ImageEngine) {
    fun isCrop(crop: Boolean) = this
    fun setCircleDimmedLayer(circle: Boolean) = this
    fun setFreeStyleCropEnabled(freeStyle: Boolean) = this
    fun setAspectRatio(x: Float, y: Float) = this
    fun setCameraLocation(location: Int) = this

    fun start(callback: SelectCallback) {
        if (fragmentManager.findFragmentByTag(PickFragment.TAG) != null) return // a pick is already open
        val fragment = PickFragment().also { it.callback = callback }
        fragmentManager.beginTransaction().add(fragment, PickFragment.TAG).commitNow()
    }
}

/** Headless fragment: launches the system picker once and hands the copied file to [callback]. */
internal class PickFragment : Fragment() {
    var callback: SelectCallback? = null
    private val launcher = registerForActivityResult(ActivityResultContracts.GetContent()) { onPicked(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) launcher.launch("image/*")
    }

    private fun onPicked(uri: Uri?) {
        val cb = callback
        val host = requireActivity()
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        if (uri == null || cb == null) return
        val app = host.applicationContext
        Thread {
            val file = try {
                copyToCache(app, uri)
            } catch (e: Exception) {
                Log.w(TAG, "could not copy $uri", e)
                null
            }
            if (file != null) Handler(Looper.getMainLooper()).post {
                if (!host.isDestroyed) cb.onResult(arrayListOf(Photo(file.absolutePath)), arrayListOf(file.absolutePath), false)
            }
        }.start()
    }

    private fun copyToCache(context: Context, uri: Uri): File {
        val ext = context.contentResolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "jpg"
        val dir = File(context.cacheDir, "album").apply { mkdirs() }
        val file = File(dir, "IMG_${System.currentTimeMillis()}.$ext")
        val input = context.contentResolver.openInputStream(uri) ?: error("no stream for $uri")
        input.use { i -> file.outputStream().use { i.copyTo(it) } }
        return file
    }

    companion object {
        const val TAG = "AlbumPickFragment"
    }
}
