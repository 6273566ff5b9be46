package com.torravik.shulian.ui.product

import android.graphics.Bitmap

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ThreadUtils
import com.torravik.shulian.utils.CustomToast

import java.io.File

class SaveImageTask(private val popup: ServicePopup) : ThreadUtils.SimpleTask<File>() {
    override fun doInBackground(): File? {
        // Without a loaded popup.bitmap nothing is saved. A null File means the save failed.
        return popup.bitmap?.let { ImageUtils.save2Album(popup.createPic(it, popup.number), Bitmap.CompressFormat.JPEG) }
    }

    override fun onSuccess(result: File?) {
        if (result != null) CustomToast.success("保存成功") else CustomToast.error("保存失败")
    }
}
