/*
 * Lets the user choose one of three mini-program templates, shown as banner images and mirrored by
 * three checkboxes. onResume loads Personalization; on success, info is stored, the saved
 * template's box is checked, and each box is enabled only if its editor flag is 1. Checking a box
 * scrolls the banner to that page, and selecting a page rewrites the description and tv_set label.
 * Save sends the checked template number, and tv_set opens AppletsSetActivity for the page on
 * screen.
 */
package com.torravik.shulian.ui.applets

import android.os.Bundle
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.Personalization
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

import kotlinx.android.synthetic.main.activity_applets.*

/**
 * 小程序模板
 */
class AppletsActivity : BaseActivity(), AppletsContact.View {

    private val presenter = AppletsPresenter()

    // Image order fixes the page indexes 0 to 2, and the checkboxes, descriptions and editor flags
    // all use these same indexes.
    private val styleList = listOf(
        R.mipmap.style_1,
        R.mipmap.style_5,
        R.mipmap.style_6
    )
    // Stays null until the first successful load, so setText does nothing before then.
    private var info: Personalization.Info? = null
    override fun layoutId(): Int = R.layout.activity_applets

    override fun initData() {
        presenter.attachView(this)
        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })

        // The cast fixes the banner's item type to Int so the adapter below can bind drawable
        // resource ids.
        @Suppress("UNCHECKED_CAST")
        (mBannerViewPager as BannerViewPager<Int>).apply {
            setAdapter(object : BaseBannerAdapter<Int>() {
                override fun bindData(
                    holder: BaseViewHolder<Int>,
                    data: Int,
                    position: Int,
                    pageSize: Int
                ) {
                    holder.setImageResource(R.id.banner_image, data)
                }

                override fun getLayoutId(viewType: Int): Int = R.layout.item_banner
            })
            // The banner gets the activity lifecycle.
            setLifecycleRegistry(lifecycle)
        }.create(styleList)

        mBannerViewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Only positions 0 to 2 exist with three images; any other position leaves the
                // texts unchanged.
                when (position) {
                    0->{
                        tv_type_name.text = "菜单类"
                        tv_type_describe.text = "适用于餐馆、茶楼等场所"
                    }
                    1->{
                        tv_type_name.text = "活动公告类"
                        tv_type_describe.text = "适用于公告、活动等内容发布"
                    }
                    2->{
                        tv_type_name.text = "家庭记事类"
                        tv_type_describe.text = "适用于列表类信息记事"
                    }
                }
                setText(position)
            }
        })

        // Each checked box unchecks the other two, so at most one stays checked. Unchecking does
        // nothing, and the banner never checks a box in return.
        cb_1.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_2.isChecked = false
                cb_3.isChecked = false
                mBannerViewPager.currentItem = 0
            }
        }
        cb_2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_1.isChecked = false
                cb_3.isChecked = false
                mBannerViewPager.currentItem = 1
            }
        }
        cb_3.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                cb_1.isChecked = false
                cb_2.isChecked = false
                mBannerViewPager.currentItem = 2
            }
        }

        tv_save.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // The result is 1, 2 or 3 for the checked box and 0 when none is checked. For
                // example, cb_2 alone gives 2.
                var personalized = 0
                if (cb_1.isChecked) personalized = 1
                if (cb_2.isChecked) personalized = 2
                if (cb_3.isChecked) personalized = 3
                // Loading is hidden in editPersonalizationSuccess or editPersonalizationFail.
                showLoading()
                presenter.editPersonalization(personalized)
            }
        })

        tv_set.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                val bundle = Bundle()
                // The banner index is 0-based, so the first page is sent as type 1.
                bundle.putInt("type", mBannerViewPager.currentItem + 1)
                startActivity(AppletsSetActivity::class.java, bundle)
            }
        })
    }

    private fun setText(position: Int) {
        info?.let {
            // editor holds one flag per page, read by banner position. A value of 1 shows the edit
            // label, and anything else shows the set label.
            when (it.editor[position]) {
                1 -> {
                    tv_set.text = "编辑"
                }
                else -> {
                    tv_set.text = "设定"
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.getPersonalization()
    }

    override fun getPersonalizationSuccess(data: Personalization) {
        info = data.info
        info?.let {
            // Checking a box runs its listener, which clears the others and moves the banner. A
            // value outside 1 to 3 leaves the boxes as they are.
            when (it.personalized) {
                1 -> {
                    cb_1.isChecked = true
                }
                2 -> {
                    cb_2.isChecked = true
                }
                3 -> {
                    cb_3.isChecked = true
                }
            }

            // These lines run after the boxes are checked above. A disabled box still accepts
            // programmatic checking, so a saved template stays checked even when its flag is not
            // 1.
            cb_1.isEnabled = it.editor[0] == 1
            cb_2.isEnabled = it.editor[1] == 1
            cb_3.isEnabled = it.editor[2] == 1

            // A page selected before info arrived got no label, so the label for the current page
            // is set here.
            setText(mBannerViewPager.currentItem)
        }
    }

    override fun getPersonalizationFail(msg: String) {
        CustomToast.error(msg)
    }

    // The returned data is not used; only a toast is shown.
    override fun editPersonalizationSuccess(data: Personalization) {
        hideLoading {
            CustomToast.success("保存成功")
        }
    }

    override fun editPersonalizationFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here ends the attach made in initData.
        presenter.detachView()
    }
}
