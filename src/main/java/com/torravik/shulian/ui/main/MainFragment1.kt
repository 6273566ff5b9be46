/*
 * Shows the first home tab: a clickable banner carousel, a notice line, and shortcut icons for
 * customer service, instructions and the WiFi screen. init attaches the presenter and wires up the
 * icons. lazyLoad requests banners and notices, which come back through getBannerList and
 * getNoticeList. Some banner types post an Event that MainActivity turns into a tab switch, so
 * this fragment can move the user to other tabs without holding a reference to the activity.
 */
package com.torravik.shulian.ui.main

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseFragment
import com.torravik.shulian.model.Banner
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.Notice
import com.torravik.shulian.ui.extension.ApplyActivity
import com.torravik.shulian.ui.introduce.IntroduceActivity
import com.torravik.shulian.ui.product.ServicePopup
import com.torravik.shulian.ui.wifi.WifiActivity
import com.torravik.shulian.utils.CustomClickListener
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.fragment_main_1.*
import org.greenrobot.eventbus.EventBus

class MainFragment1 : BaseFragment(), Main1Contact.View {

    private val presenter = Main1Presenter()
    override fun layoutId(): Int {
        return R.layout.fragment_main_1
    }

    override fun lazyLoad() {
        // Only banners and notices load lazily; click handlers and the animation are set up in
        // init.
        presenter.getBannerList(1)
        presenter.getNoticeList()
    }

    override fun init() {
        presenter.attachView(this)
        iv_service.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                XPopup.Builder(mContext).hasBlurBg(true)
                    .asCustom(ServicePopup(mContext)).show()
            }
        })
        iv_instructions.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(IntroduceActivity::class.java)
            }
        })
        // Pulses the create icon between 1.0 and 1.1 scale around its center, 1000 ms each way,
        // reversing forever.
        val scaleAnimation =
            ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 1000
        scaleAnimation.repeatCount = Animation.INFINITE
        scaleAnimation.repeatMode = Animation.REVERSE
        scaleAnimation.interpolator = AccelerateDecelerateInterpolator()
        iv_create.animation = scaleAnimation
        iv_create.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                startActivity(WifiActivity::class.java)
            }
        })
    }

    override fun getBannerList(data: Banner) {
        mBGABanner.setData(data.info.list, null)
        // Each banner item view is cast to an ImageView, and its image is stretched to fill the
        // view.
        mBGABanner.setAdapter { banner, itemView, model, position ->
            val img = itemView as ImageView
            img.scaleType = ImageView.ScaleType.FIT_XY
            Glide.with(mContext).load(App.getPath((model as Banner.Bean).img)).into(img)
        }
        mBGABanner.setDelegate { banner, itemView, model, position ->
            val bean = model as Banner.Bean
            // Types 2 and 3 post events 5 and 4, which MainActivity maps to pages 3 and 2;
            // unlisted types do nothing on click.
            when (model.type) {
                1 -> {
                    // A url of "#" marks a banner with no link, so the click is ignored.
                    if (bean.url != "#") {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(bean.url)
                        startActivity(intent)
                    }
                }
                2 -> {
                    EventBus.getDefault().post(Event(5, 0, ""))
                }
                3 -> {
                    EventBus.getDefault().post(Event(4, 0, ""))
                }
                6 -> {
                    startActivity(WifiActivity::class.java)
                }
                7 -> {
                    startActivity(ApplyActivity::class.java)
                }
            }
        }
    }

    override fun getNoticeList(data: Notice) {
        // All notices are joined into one line of text, each followed by a blank span of width 80
        // to separate it from the next; an empty list leaves the line empty.
        val spanUtils = SpanUtils.with(tv_notice)
        data.info.list.forEach {
            spanUtils.append(it.content)
            spanUtils.appendSpace(80)
        }
        spanUtils.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in init.
        presenter.detachView()
    }
}
