/*
 * Collects a WiFi network's SSID, display name and password, validates them, and sends them with
 * the device's current location to the presenter for creation. It also lists the networks already
 * created, where a tap shows details and a long press deletes one. initData attaches the activity
 * to the presenter, wires every listener and requests the first list. The presenter answers
 * through the WifiContact.View callbacks at the bottom, each of which either ends the loading
 * state or reloads the list. Location permission, GPS and WiFi state are checked through
 * checkPermission before the SSID or the location is read.
 */
package com.torravik.shulian.ui.wifi

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseActivity
import com.torravik.shulian.base.BaseAdapter
import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.model.Event
import com.torravik.shulian.model.Token
import com.torravik.shulian.model.WifiList
import com.torravik.shulian.net.RetrofitManager
import com.torravik.shulian.utils.AnimUtil
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.torravik.shulian.utils.GlideEngine
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.lxj.xpopup.XPopup
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_wifi.*

import org.greenrobot.eventbus.EventBus

/**
 * Serves as the view side of WifiContact. The presenter is attached in initData and detached in
 * onDestroy, so presenter callbacks reach this activity only between those two calls.
 */
class WifiActivity : BaseActivity(), WifiContact.View {

    /**
     * Created together with the activity, so listeners and callbacks use it without null checks.
     * It also collects the Disposables of the upload-token requests through addDisposable.
     */
    val presenter: WifiPresenter = WifiPresenter()
    /**
     * Nullable because it is only assigned in initData. The list callbacks and item listeners
     * reach it through safe calls.
     */
    private var adapter: MyWifiAdapter? = null

    /**
     * Only the two checkbox listeners change this, to 1 (personal) or 2 (business). A value of 2
     * makes all three image keys mandatory at submission.
     */
    var type = 1
    /**
     * These hold the upload keys for the three image slots, and an empty string means that slot
     * has no successful upload. createWifiSuccess resets all three to empty.
     */
    var img1 = ""
    var img2 = ""
    var img3 = ""

    override fun layoutId(): Int = R.layout.activity_wifi

    /**
     * The adapter receives this same list instance, so getWifiListSuccess replaces its contents in
     * place and then calls notifyDataSetChanged.
     */
    private val list = ArrayList<WifiList.Bean>()

    override fun initData() {

        // Attached first so that the getWifiList call at the end of this method, and any callback
        // it triggers, can reach this view.
        presenter.attachView(this)

        mNavigation.setOnLeftClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                finishAfterTransition()
            }
        })

        mNavigation.setOnRightClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                XPopup.Builder(mContext)
                        .hasBlurBg(true)
                        .asCustom(WifiIntroducePopup(mContext))
                        .show()
            }
        })

        tv_obtain.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // The runnable runs only after location permission is granted, GPS is on and WiFi
                // is enabled. Otherwise checkPermission shows a dialog or a toast instead.
                checkPermission(Runnable {
                    // A WiFi connection decides whether an SSID is read. Without one (mobile data
                    // included), the user is asked to join a network by hand first.
                    if (NetworkUtils.isWifiConnected()) {
                        et_wifi_ssid.setText(NetworkUtils.getSSID())
                    } else {
                        CustomToast.warning("请先手动连接WiFi后再获取账号")
                    }
                })
            }
        })

        // The popup's choice writes the scanned network's SSID into the field. This lets the user
        // pick an SSID without being connected to that network.
        et_wifi_ssid.setOnClickListener {
            XPopup.Builder(mContext).asCustom(WifiListPopup(mContext).apply {
                choose = object : WifiListPopup.Choose {
                    override fun getScanResult(scanResult: ScanResult) = et_wifi_ssid.setText(scanResult.SSID)
                }
            }).show()
        }

        rl_add_image_1.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // The three image-slot listeners differ only in which key field and image view
                // they fill. Each one runs the same chain: pick or shoot a photo, crop it freely
                // starting at a 2:1 ratio, fetch an upload token, upload the cropped file, and
                // only then store the key and show the image.
                EasyPhotos.createAlbum(this@WifiActivity, true, GlideEngine.getInstance())//参数说明：上下文，是否显示相机按钮，图片加载引擎
                        .isCrop(true)                     //参数说明：是否裁剪
                        .setFreeStyleCropEnabled(true)    //参数说明：是否自由拖动裁剪框
                        .setAspectRatio(2f, 1f)           //参数说明：裁剪框横纵比例。此处为 宽：高 = 2：1
                        .setCameraLocation(0) //参数说明：相机按钮显示在左边
                        .start(object : SelectCallback() {
                            override fun onResult(photos: java.util.ArrayList<Photo>?, paths: java.util.ArrayList<String>?, isOriginal: Boolean) {
                                // If the callback delivers null photos, nothing happens. Otherwise
                                // only the first photo's cropped file is used.
                                if (photos != null) {

                                    // The token request's Disposable is handed to the presenter,
                                    // so the presenter's disposal covers this request too.
                                    RetrofitManager.getUploadToken(object : BaseObserver<Token>() {
                                        override fun success(code: Int, msg: String, data: Token) {

                                            // The upload uses App.imgName as the key together with
                                            // the fetched token. The isDestroyed guard stops the
                                            // completion handler from touching views or Glide
                                            // after the activity is gone.
                                            UploadManager().put(photos[0].cropPath, App.imgName, data.info.token, UpCompletionHandler { key, info, response ->
                                                if (isDestroyed) return@UpCompletionHandler
                                                if (info.isOK) {

                                                    // The key is stored only when the upload succeeds. A
                                                    // failed upload leaves any earlier key for this
                                                    // slot, and the image it showed, in place.
                                                    img1 = key
                                                    Glide.with(mContext)
                                                            .load(photos[0].cropPath)
                                                            .into(iv_image_1)

                                                } else {
                                                    CustomToast.error("上传失败")
                                                }
                                            }, null)

                                        }

                                        // A failed token request shows the server message and
                                        // skips the upload.
                                        override fun failure(code: Int, msg: String) {
                                            CustomToast.error(msg)
                                        }

                                        override fun disposable(d: Disposable) {
                                            presenter.addDisposable(d)
                                        }

                                    })
                                }
                            }
                        })
            }
        })

        // This is the same chain as slot 1, but it fills img2 and iv_image_2.
        rl_add_image_2.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                EasyPhotos.createAlbum(this@WifiActivity, true, GlideEngine.getInstance())//参数说明：上下文，是否显示相机按钮，图片加载引擎
                        .isCrop(true)                     //参数说明：是否裁剪
                        .setFreeStyleCropEnabled(true)    //参数说明：是否自由拖动裁剪框
                        .setAspectRatio(2f, 1f)           //参数说明：裁剪框横纵比例。此处为 宽：高 = 2：1
                        .setCameraLocation(0) //参数说明：相机按钮显示在左边
                        .start(object : SelectCallback() {
                            override fun onResult(photos: java.util.ArrayList<Photo>?, paths: java.util.ArrayList<String>?, isOriginal: Boolean) {
                                if (photos != null) {

                                    RetrofitManager.getUploadToken(object : BaseObserver<Token>() {
                                        override fun success(code: Int, msg: String, data: Token) {

                                            UploadManager().put(photos[0].cropPath, App.imgName, data.info.token, UpCompletionHandler { key, info, response ->
                                                if (isDestroyed) return@UpCompletionHandler
                                                if (info.isOK) {

                                                    img2 = key
                                                    Glide.with(mContext)
                                                            .load(photos[0].cropPath)
                                                            .into(iv_image_2)

                                                } else {
                                                    CustomToast.error("上传失败")
                                                }
                                            }, null)

                                        }

                                        override fun failure(code: Int, msg: String) {
                                            CustomToast.error(msg)
                                        }

                                        override fun disposable(d: Disposable) {
                                            presenter.addDisposable(d)
                                        }

                                    })
                                }
                            }
                        })
            }
        })

        // This is the same chain as slot 1, but it fills img3 and iv_image_3.
        rl_add_image_3.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                EasyPhotos.createAlbum(this@WifiActivity, true, GlideEngine.getInstance())//参数说明：上下文，是否显示相机按钮，图片加载引擎
                        .isCrop(true)                     //参数说明：是否裁剪
                        .setFreeStyleCropEnabled(true)    //参数说明：是否自由拖动裁剪框
                        .setAspectRatio(2f, 1f)           //参数说明：裁剪框横纵比例。此处为 宽：高 = 2：1
                        .setCameraLocation(0) //参数说明：相机按钮显示在左边
                        .start(object : SelectCallback() {
                            override fun onResult(photos: java.util.ArrayList<Photo>?, paths: java.util.ArrayList<String>?, isOriginal: Boolean) {
                                if (photos != null) {

                                    RetrofitManager.getUploadToken(object : BaseObserver<Token>() {
                                        override fun success(code: Int, msg: String, data: Token) {

                                            UploadManager().put(photos[0].cropPath, App.imgName, data.info.token, UpCompletionHandler { key, info, response ->
                                                if (isDestroyed) return@UpCompletionHandler
                                                if (info.isOK) {

                                                    img3 = key
                                                    Glide.with(mContext)
                                                            .load(photos[0].cropPath)
                                                            .into(iv_image_3)

                                                } else {
                                                    CustomToast.error("上传失败")
                                                }
                                            }, null)

                                        }

                                        override fun failure(code: Int, msg: String) {
                                            CustomToast.error(msg)
                                        }

                                        override fun disposable(d: Disposable) {
                                            presenter.addDisposable(d)
                                        }

                                    })
                                }
                            }
                        })
            }
        })

        // The two checkboxes act as a radio pair. Tapping the checked personal box fires this
        // listener with false. Because business is unchecked, personal is set back to true, which
        // fires this listener again with true and reapplies type 1. So the pair can never end up
        // with both boxes unchecked.
        cb_personal.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {

                    cb_business.isChecked = false
                    type = 1
                    // Hiding the image row does not clear img1 to img3. Type 1 skips the image
                    // check, but the stored keys are still passed to createWifi.
                    ll_image.visibility = View.GONE

                } else {
                    if (!cb_business.isChecked) {
                        cb_personal.isChecked = true
                    }
                }
            }
        })

        // This mirrors the personal listener. Checking business unchecks personal, sets type 2 and
        // shows the image slots.
        cb_business.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {

                    cb_personal.isChecked = false
                    type = 2
                    ll_image.visibility = View.VISIBLE

                } else {
                    if (!cb_personal.isChecked) {
                        cb_business.isChecked = true
                    }
                }
            }
        })

        tv_code.setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {

                val wifiName = et_wifi_name.text.toString()
                val wifiSsid = et_wifi_ssid.text.toString()
                val wifiPassword1 = et_wifi_password.text.toString()
                val wifiPassword2 = et_wifi_password_again.text.toString()
                // If the name is left blank, the SSID is used as the name. For example, an empty
                // name with SSID "Home" submits the name "Home".
                var name = wifiName

                // 未填写名称时使用SSID作为名称
                if (name.isEmpty()) {
                    name = wifiSsid
                }

                // Checks run in the order SSID, password, confirmation, images. The first one that
                // fails shows a warning, shakes the offending view and returns, so later checks
                // are not reached.
                if (wifiSsid.isEmpty()) {
                    CustomToast.warning("请获取WiFi账号")
                    AnimUtil.shakeAnimation(et_wifi_ssid)
                    return
                }

                if (wifiPassword1.isEmpty()) {
                    CustomToast.warning("请输入WiFi密码")
                    AnimUtil.shakeAnimation(et_wifi_password)
                    return
                }

                // The empty check above comes first, so two blank fields stop there rather than
                // passing as a match. Entries such as "abc" and "abd" stop here.
                if (wifiPassword1 != wifiPassword2) {
                    CustomToast.warning("两次WiFi密码不一致")
                    AnimUtil.shakeAnimation(et_wifi_password_again)
                    return
                }

                if (type == 2 && (img1.isEmpty() || img2.isEmpty() || img3.isEmpty())) {
                    CustomToast.warning("请上传相关的图片")
                    AnimUtil.shakeAnimation(ll_image)
                    return
                }

                // The text values are captured at tap time. However, type and img1 to img3 are
                // fields, so they are read only when the location arrives.
                checkPermission(Runnable {
                    showLoading()
                    // Requests one fresh location and delivers the callback on the main looper, so
                    // the presenter call and any UI work run on the main thread. showLoading stays
                    // on until a presenter callback ends it.
                    TencentLocationManager.getInstance(application).requestSingleFreshLocation(null, object : TencentLocationListener {
                        override fun onLocationChanged(location: TencentLocation?, status: Int, desc: String?) {
                            // Neither status nor desc is checked. Longitude and latitude are sent
                            // as text through toString on the nullable location.
                            presenter.createWifi(wifiSsid, name, wifiPassword1, location?.longitude.toString(),
                                    location?.latitude.toString(), type, img1, img2, img3)
                        }

                        override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
                        }

                    }, mainLooper)
                })
            }
        })

        // The adapter is created before the first getWifiList call, so the success callback always
        // has an adapter to notify.
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        adapter = MyWifiAdapter(mContext, list, R.layout.item_wifi_my)
        mRecyclerView.adapter = adapter

        adapter?.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int, view: View) {
                XPopup.Builder(mContext)
                        .hasBlurBg(true)
                        .asCustom(WifiInfoPopup(mContext).apply { wifiInfo = obj as WifiList.Bean })
                        .show()
            }
        })

        adapter?.setOnItemLongClickListener(object : BaseAdapter.OnItemLongClickListener {
            override fun onItemLongClick(obj: Any?, position: Int): Boolean {

                // Deletion happens only after the user confirms. showLoading then stays on until
                // delWifiFail hides it or the reloaded list's success callback does.
                XPopup.Builder(mContext)
                        .hasBlurBg(true)
                        .asConfirm("提示", "确定删除？") {
                            showLoading()
                            presenter.delWifi((obj as WifiList.Bean).id)
                        }
                        .show()

                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true
            }
        })

        // This initial load fills the card. If the list is empty, getWifiListSuccess keeps the
        // card hidden.
        presenter.getWifiList()

    }

    override fun onResume() {
        super.onResume()
        // This reads the SSID silently, without prompting, but only when permission is already
        // held, GPS is on and WiFi is connected. For example, it refills the field after the user
        // returns from the settings screens opened by checkPermission. It overwrites any SSID
        // chosen from the popup.
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (isGPSAvailable() && NetworkUtils.getWifiEnabled() && NetworkUtils.isWifiConnected()) {
                et_wifi_ssid.setText(NetworkUtils.getSSID())
            }
        }
    }

    /**
     * Handles the permission result in order. If all permissions are granted, it checks GPS and
     * then WiFi and offers the matching settings screen for whichever is off. If any permission is
     * permanently denied, it offers the app details settings. Any other denial gets a toast, and
     * the runnable is not run.
     */
    private fun checkPermission(runnable: Runnable) {
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(PermissionUtils.SingleCallback { isAllGranted, _, deniedForever, _ ->
                    if (isAllGranted) {
                        if (isGPSAvailable()) {
                            if (NetworkUtils.getWifiEnabled()) {
                                runnable.run()
                            } else {
                                XPopup.Builder(mContext)
                                        .hasBlurBg(true)
                                        .asConfirm("提示", "WiFi不可用，是否打开设置？") {
                                            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                                        }
                                        .show()
                            }
                        } else {
                            XPopup.Builder(mContext)
                                    .hasBlurBg(true)
                                    .asConfirm("提示", "GPS位置服务不可用，是否打开设置？") {
                                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                    }
                                    .show()
                        }
                    } else if (deniedForever.size > 0) {
                        XPopup.Builder(mContext)
                                .hasBlurBg(true)
                                .asConfirm("提示", "位置信息权限不可用，是否去设置？") {
                                    PermissionUtils.launchAppDetailsSettings()
                                }
                                .show()
                    } else {
                        CustomToast.warning("拒绝权限，部分功能无法使用")
                    }
                })
                .request()
    }

    private fun isGPSAvailable(): Boolean {
        // Only the GPS provider is checked. With GPS off and network location on, this still
        // returns false and checkPermission asks the user to enable location.
        return (getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Called for the initial load and after every create or delete. Its hideLoading also ends the
     * loading state started at submission or deletion.
     */
    override fun getWifiListSuccess(data: WifiList) {
        hideLoading {
            if (data.info.list.size != 0) {
                cv_wifi_list.visibility = View.VISIBLE
                list.clear()
                list.addAll(data.info.list)
                adapter?.notifyDataSetChanged()
            } else {
                // An empty result hides the whole card instead of showing an empty list. The
                // backing list is not touched on this branch.
                cv_wifi_list.visibility = View.GONE
            }
        }
    }

    override fun getWifiListFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    /**
     * Clears the name, passwords and images but keeps the SSID and the selected type, so another
     * network on the same SSID can be entered at once. Loading is not hidden here; the list reload
     * that follows ends it through getWifiListSuccess, or through getWifiListFail if the reload
     * fails.
     */
    override fun createWifiSuccess(msg: String) {

        et_wifi_name.setText("")
        et_wifi_password.setText("")
        et_wifi_password_again.setText("")
        iv_image_1.setImageResource(0)
        iv_image_2.setImageResource(0)
        iv_image_3.setImageResource(0)
        img1 = ""
        img2 = ""
        img3 = ""

        // The same Event(6, 0, "") is posted after a create and after a delete, so subscribers see
        // both as one kind of change.
        EventBus.getDefault().post(Event(6,0,""))
        presenter.getWifiList()

    }

    override fun createWifiFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    /**
     * This follows the same pattern as a successful create: it notifies subscribers and reloads
     * the list, whose callback hides the loading state.
     */
    override fun delWifiSuccess(msg: String) {

        EventBus.getDefault().post(Event(6,0,""))
        presenter.getWifiList()
    }

    override fun delWifiFail(msg: String) {
        hideLoading {
            CustomToast.error(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached after super.onDestroy, so no presenter callbacks reach this
        // activity after it is destroyed.
        presenter.detachView()
    }

}
