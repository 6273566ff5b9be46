/*
 * Hosts the app's six-tab home screen, a ViewPager of fragments driven by a tab indicator, and
 * runs startup checks for updates, announcements and permissions. initData attaches the presenter,
 * which later calls getVersionSuccess and getAnnounceSuccess to show delayed popups. It also
 * registers with EventBus so that posted events can switch tabs through function. Selecting tab 1
 * launches the scanner and returns to the last real tab, which is tracked in currentIndex.
 * onDestroy undoes the presenter attach and the EventBus registration made in initData.
 */
package com.torravik.shulian.ui.main

import android.os.Handler
import android.view.KeyEvent
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.PermissionUtils
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.model.Announce
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.Version
import com.torravik.shulian.ui.set.UpdatePopup
import com.torravik.shulian.ui.zxing.ZxingActivity
import com.torravik.shulian.utils.CustomToast
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), MainContact.View {
    private val presenter = MainPresenter()
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private var exitTime: Long = 0
    /**
     * Last selected page other than the scanner slot 1, used to return there after scanning.
     */
    private var currentIndex = 0

    override fun initData() {
        BarUtils.setStatusBarLightMode(this, false)
        presenter.attachView(this)
        EventBus.getDefault().register(this)
        presenter.getVersion()
        presenter.getAnnounce()
        // The limit counts pages on each side of the current one, so 5 keeps all six pages alive
        // and none is recreated when switching tabs.
        viewPager.offscreenPageLimit = 5
        val viewPagerAdapter = ViewPagerAdapter(supportFragmentManager).also {
            it.addFragment(MainFragment1())
            // Empty placeholder for the scanner tab, which has no page content of its own.
            it.addFragment(Fragment())
            it.addFragment(MainFragment3())
            it.addFragment(MainFragment2())
            it.addFragment(MainFragment5())
            it.addFragment(MainFragment4())
        }
        viewPager.adapter = viewPagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    // Page 1 only opens the scanner; switch back to the previous tab afterwards
                    Handler(mainLooper).postDelayed({
                        alphaIndicator[currentIndex].performClick()
                    }, 200)
                    startActivity(ZxingActivity::class.java)
                } else {
                    // Not updated for position 1, so currentIndex keeps the tab the user came
                    // from.
                    currentIndex = position
                }
                // Page 2 gets the highlighted vehicle icon; every other page, including the brief
                // scanner slot, resets it.
                if (position == 2) {
                    iv_vehicle.setImageResource(R.mipmap.vehicle_checked)
                } else {
                    iv_vehicle.setImageResource(R.mipmap.vehicle_check)
                }
            }
        })
        // Bound after the adapter is set so the indicator sees all six pages and follows swipes.
        alphaIndicator.setViewPager(viewPager)
        PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.CAMERA,PermissionConstants.LOCATION).request()
    }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 1000 ms exits. Presses at t and t+600 ms exit, while presses
            // at t and t+1500 ms only show the hint again and restart the window.
            if (System.currentTimeMillis() - exitTime > 1000) {
                CustomToast.info("再按一次退出")
                exitTime = System.currentTimeMillis()
            } else {
                AppUtils.exitApp()
            }
            // Back is always consumed here, so the default back handling never finishes the
            // activity.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getVersionSuccess(data: Version) {
        // Any difference from the installed version code, higher or lower, triggers the prompt.
        if (data.info.version_code != AppUtils.getAppVersionCode()) {
            Handler().postDelayed({
                // The update popup cannot be closed by touching outside it or by pressing back.
                XPopup.Builder(mContext).dismissOnTouchOutside(false).dismissOnBackPressed(false)
                    .asCustom(UpdatePopup(mContext).also { it.version = data }).show()
            }, 1000)
        }
    }

    override fun getAnnounceSuccess(data: Announce) {
        // Only an announcement whose state is 1 is shown; other states are ignored.
        if (data.info.state == 1) {
            Handler().postDelayed({
                XPopup.Builder(mContext)
                    .asCustom(AnnouncePopup(mContext).also { it.announce = data }).show()
            }, 500)
        }
    }

    /**
     * Runs on the main thread because it clicks indicator tabs. Event type 4 selects page 2, type
     * 5 selects page 3, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun function(event: Event) {
        when (event.type) {
            4 -> {
                alphaIndicator[2].performClick()
            }
            5 -> {
                alphaIndicator[3].performClick()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume retries these requests while the cached App values are still null.
        if (App.serviceInfo == null) {
            presenter.getCustomerService()
        }
        if (App.baseInfo == null) {
            presenter.getBaseInfo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        EventBus.getDefault().unregister(this)
    }
}
