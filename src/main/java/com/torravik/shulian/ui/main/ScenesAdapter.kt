/*
 * Binds Article.Bean items into two row layouts chosen per item: tag 1 uses the video layout with
 * a JzvdStd player, any other tag an image layout with a BGABanner. Each bind also sets the title,
 * a category icon and a goods click that opens ProductActivity, and the row's open button leads
 * either to fullscreen video or to ImageActivity. onViewDetachedFromWindow stops playback when the
 * playing row scrolls away. Click handlers cast mContext to BaseActivity, so the adapter must be
 * created with a BaseActivity context.
 */
package com.torravik.shulian.ui.main

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.model.Article
import com.torravik.shulian.ui.image.ImageActivity
import com.torravik.shulian.ui.product.ProductActivity
import com.torravik.shulian.utils.CustomClickListener
import java.io.Serializable

class ScenesAdapter : BaseAdapter<Article.Bean> {
    constructor(context: Context, data: ArrayList<Article.Bean>) : super(context, data, object : MultipleType<Article.Bean> {
        override fun getLayoutId(item: Article.Bean, position: Int): Int = if (item.tag == 1) R.layout.item_video else R.layout.item_image
    })

    override fun bindData(holder: ViewHolder, data: Article.Bean, position: Int) {
        // Every bind, including a recycled row, replays a 500 ms fade from 0 to 1 and scale from
        // 0.9 to 1 on the whole row.
        val animatorAlpha = ObjectAnimator.ofFloat(holder.itemView, "alpha", 0.0f, 1.0f)
        val animatorScaleX = ObjectAnimator.ofFloat(holder.itemView, "scaleX", 0.9f, 1.0f)
        val animatorScaleY = ObjectAnimator.ofFloat(holder.itemView, "scaleY", 0.9f, 1.0f)
        val animatorSet = AnimatorSet()//组合动画
        animatorSet.play(animatorAlpha).with(animatorScaleX).with(animatorScaleY)
        animatorSet.duration = 500
        animatorSet.start()
        holder.setText(R.id.title, data.title)
        // cid values 1 to 4 each get an icon. Any other value hides the icon with View.INVISIBLE,
        // so its space is kept. A recycled row is shown again first.
        holder.setVisibility(R.id.iv_type, View.VISIBLE)
        when (data.cid) {
            1 -> holder.setImage(R.id.iv_type, R.mipmap.image_home)
            2 -> holder.setImage(R.id.iv_type, R.mipmap.image_tea)
            3 -> holder.setImage(R.id.iv_type, R.mipmap.image_hotel)
            4 -> holder.setImage(R.id.iv_type, R.mipmap.image_restaurant)
            else -> holder.setVisibility(R.id.iv_type, View.INVISIBLE)
        }
        holder.setOnClickListener(R.id.view_goods, object : CustomClickListener {
            override fun onCustomClick(v: View) {
                val bundle = Bundle()
                bundle.putInt("type", 1)
                // Type 1 here, while MainFragment4 opens the same screen with type 2 for welfare
                // goods.
                bundle.putInt("id", data.goods_id)
                (mContext as BaseActivity).startActivity(ProductActivity::class.java, bundle)
            }
        })
        if (data.tag == 1) {
            val view: JzvdStd = holder.getView(R.id.video) as JzvdStd
            Glide.with(mContext).load(App.getPath(data.cover)).into(view.posterImageView)
            view.setUp(data.url, data.title)
            holder.setOnClickListener(R.id.iv_open, object : CustomClickListener {
                override fun onCustomClick(v: View) {
                    // Reuses the player's own fullscreen button, so iv_open behaves the same as
                    // tapping it.
                    view.fullscreenButton.performClick()
                }
            })
        } else {
            (holder.getView(R.id.mBGABanner) as BGABanner).setData(data.data, null)
            (holder.getView(R.id.mBGABanner) as BGABanner).setAdapter { banner, view, model, position ->
                Glide.with(mContext).load(App.getPath(model.toString())).into(view as ImageView)
            }
            holder.setOnClickListener(R.id.iv_open, object : CustomClickListener {
                override fun onCustomClick(v: View) {
                    val bundle = Bundle()
                    // The cast needs data.data to be Serializable at runtime, or this tap throws
                    // ClassCastException.
                    bundle.putSerializable("data", data.data as Serializable)
                    bundle.putString("title", data.title)
                    (mContext as BaseActivity).startActivity(ImageActivity::class.java, bundle)
                }
            })
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        try {
            // Only video rows contain R.id.video; image rows get null and return early.
            val view = holder.getView<View?>(R.id.video)
            //列表时销毁当前的视频播放
            if (view == null) {
                return
            }
            if (Jzvd.CURRENT_JZVD != null
                    && (view as JzvdStd).jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) {
                // Releases every player only when the detached row holds the current player's URL
                // and that player is not fullscreen, so scrolling away stops inline playback but a
                // fullscreen video keeps playing.
                if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos()
                }
            }
        } catch (e: Exception) {
        }
    }
}
