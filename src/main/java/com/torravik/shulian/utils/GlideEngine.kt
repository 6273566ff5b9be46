/*
 * A single shared instance from getInstance hands each picture uri to Glide, tied to the given
 * context.
 */
package com.torravik.shulian.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * The album shows its pictures through Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        Glide.with(context).load(uri).into(imageView)
    }

    companion object {
        private val instance = GlideEngine()

        fun getInstance() = instance
    }
}
