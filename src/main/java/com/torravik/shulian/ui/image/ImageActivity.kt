/*
 * Shows a landscape image carousel whose title and image paths come from the launching intent's
 * extras. Each path goes through App.getPath before Glide loads it into the banner's view, scaled
 * to fit inside it.
 */
package com.torravik.shulian.ui.image

import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.utils.CustomClickListener

import kotlinx.android.synthetic.main.activity_image.*

class ImageActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_image

    override fun initData() {
        ScreenUtils.setLandscape(this)
        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })
        // With no extras nothing is set, leaving an untitled, empty banner; a missing title extra
        // falls back to an empty string.
        intent?.extras?.run {
            mNavigation.setTitle(getString("title", ""))
            // The data extra must be a serializable ArrayList of strings; a missing extra or
            // another type makes this cast throw.
            mBGABanner.setData(getSerializable("data") as ArrayList<String>, null)
            mBGABanner.setAdapter { _, view, path, _ ->
                view as ImageView
                view.scaleType = ImageView.ScaleType.FIT_CENTER
                Glide.with(mContext).load(App.getPath(path.toString())).into(view)
            }
        }
    }
}
