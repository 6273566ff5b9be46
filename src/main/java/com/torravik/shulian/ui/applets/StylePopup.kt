/*
 * Shows a centered popup with a swipeable banner of sample style images, chosen by type, plus a
 * title and a description for the current page. onCreate picks the image list, builds the banner
 * with it and ties the banner to the hosting activity's lifecycle. It then routes each page change
 * to set, which rewrites the labels. type must be set before the popup is shown.
 */
package com.torravik.shulian.ui.applets

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SpanUtils
import com.torravik.shulian.R
import com.torravik.shulian.utils.CustomClickListener
import com.lxj.xpopup.core.CenterPopupView
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

@SuppressLint("ViewConstructor")
class StylePopup(mContext: Context) : CenterPopupView(mContext) {
    /**
     * Only 1, 2 and 3 assign styleList, which create reads at once. Any other value leaves the
     * lateinit list unassigned when the banner is built.
     */
    var type = 0
    private lateinit var styleList: List<Int>

    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                dismiss()
            }
        })

        // Type 1 gives four pages, while types 2 and 3 give one page each.
        when (type) {
            1 -> styleList =
                listOf(R.mipmap.style_1, R.mipmap.style_2, R.mipmap.style_3, R.mipmap.style_4)
            2 ->
                styleList = listOf(R.mipmap.style_5)
            3 ->
                styleList = listOf(R.mipmap.style_6)
        }

        findViewById<BannerViewPager<Int>>(R.id.mBannerViewPager)
            .setAdapter(object : BaseBannerAdapter<Int>() {
                override fun bindData(holder: BaseViewHolder<Int>, data: Int, position: Int, pageSize: Int) {
                    // 数据绑定
                    holder.setImageResource(R.id.banner_image, data)
                }

                override fun getLayoutId(viewType: Int): Int {
                    //中心图item布局
                    return R.layout.item_banner
                }
            }).setLifecycleRegistry((findViewById<BannerViewPager<Int>>(R.id.mBannerViewPager)
                .context as FragmentActivity).lifecycle).create(styleList)

        findViewById<BannerViewPager<Int>>(R.id.mBannerViewPager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    set(position)
                }
            })

        set(0)

    }

    /**
     * Rewrites the title and description for the page at position. Example: position 2 gives the
     * title suffix 3.
     */
    private fun set(position: Int) {
        findViewById<TextView>(R.id.tv_title).text = "样式" + (position + 1)
        // For type 1, SpanUtils colors only the most recently appended piece, so the colored part
        // marks the checked fields. Position 0 colors all four fields, 1 leaves the image
        // uncolored, 2 leaves the description uncolored, and 3 leaves both the image and the
        // description uncolored.
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tv_description).setVisibility(View.VISIBLE)
                when (position) {
                    0 -> {
                        SpanUtils.with(findViewById(R.id.tv_description))
                            .append("勾选状态：").append("图片、名称、价格、描述")
                            .setForegroundColor(ColorUtils.getColor(R.color.color34F38E))
                            .create()
                    }
                    1 -> {
                        SpanUtils.with(findViewById(R.id.tv_description))
                            .append("勾选状态：图片、").append("名称、价格、描述")
                            .setForegroundColor(ColorUtils.getColor(R.color.color34F38E))
                            .create()
                    }
                    2 -> {
                        SpanUtils.with(findViewById(R.id.tv_description))
                            .append("勾选状态：").append("图片、名称、价格、")
                            .setForegroundColor(ColorUtils.getColor(R.color.color34F38E)).append("描述")
                            .create()
                    }
                    3 -> {
                        SpanUtils.with(findViewById(R.id.tv_description))
                            .append("勾选状态：图片、").append("名称、价格、")
                            .setForegroundColor(ColorUtils.getColor(R.color.color34F38E)).append("描述")
                            .create()
                    }
                }
            }
            // Single-page styles have no field description, so the text view is hidden.
            2, 3 -> {
                findViewById<TextView>(R.id.tv_description).setVisibility(View.GONE)
            }
        }
    }

    /**
     * Lets the popup grow as wide as the app's screen width.
     */
    override fun getMaxWidth(): Int {
        return ScreenUtils.getAppScreenWidth()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_style
    }
}
