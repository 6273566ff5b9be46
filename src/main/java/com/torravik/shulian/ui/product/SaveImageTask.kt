package com.torravik.shulian.ui.product

import android.graphics.Bitmap

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ThreadUtils
import com.torravik.shulian.utils.CustomToast

import java.io.File

class SaveImageTask(private val popup: ServicePopup) : ThreadUtils.SimpleTask<File>() {
    override fun doInBackground(): File? {
        // Needs popup.bitmap already loaded, since !! throws on null. A null File from save2Album
        // means the save failed.
        return ImageUtils.save2Album(popup.createPic(popup.bitmap!!, popup.number), Bitmap.CompressFormat.JPEG)
    }

    override fun onSuccess(result: File?) {
        if (result != null) CustomToast.success("保存成功") else CustomToast.error("保存失败")
    }
}
