/*
 * Shows a centered form for adding or editing a menu item with a name, a price, an optional image
 * and an optional description. onCreate fills the fields from bean, then wires the image picker,
 * which crops a chosen photo, fetches an upload token through RetrofitManager and uploads the crop
 * with UploadManager. showType decides which sections are visible and which are required. The
 * confirm button checks the fields and hands them to input; both bean and showType must be set
 * before the popup is shown, because onCreate reads them only once.
 */
package com.torravik.shulian.ui.applets

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.torravik.shulian.App
import com.torravik.shulian.R
import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.model.MenuList.Bean
import com.torravik.shulian.model.Token
import com.torravik.shulian.net.RetrofitManager
import com.torravik.shulian.utils.CustomClickListener
import com.torravik.shulian.utils.CustomToast
import com.torravik.shulian.utils.GlideEngine
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.lxj.xpopup.core.CenterPopupView
import com.qiniu.android.storage.UploadManager
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import io.reactivex.disposables.Disposable
import java.util.ArrayList

@SuppressLint("ViewConstructor")
class MenuPopup(mContext: Context) : CenterPopupView(mContext) {
    /**
     * Item being edited, read only in onCreate; null leaves the form blank and img empty.
     */
    var bean: Bean? = null
    /**
     * 1 hides the image and description sections, 2 shows only the image, 3 shows only the
     * description, and 4 shows both; the same values choose which of those fields confirm
     * requires. Any other value keeps the layout's own visibility and requires neither.
     */
    var showType = 0
    /**
     * Image key handed to input: empty for a new item, bean.img when editing, and replaced after
     * each successful upload.
     */
    private var img = ""
    /**
     * Receives the checked values; if it is null, confirm still checks the fields and closes the
     * popup but delivers nothing.
     */
    var input: Input? = null

    override fun onCreate() {
        super.onCreate()
        if (null != bean) {
            img = bean!!.img
            Glide.with(context).load(App.getPath(bean!!.img))
                .placeholder(R.mipmap.add_image).into(findViewById<ImageView>(R.id.iv_add_image))
            // Each setSelection call moves the cursor to the end of the prefilled text.
            findViewById<REditText>(R.id.et_name).setText(bean!!.name)
            findViewById<REditText>(R.id.et_name).setSelection(bean!!.name.length)
            findViewById<REditText>(R.id.et_price).setText(bean!!.price)
            findViewById<REditText>(R.id.et_price).setSelection(bean!!.price.length)
            findViewById<REditText>(R.id.et_description).setText(bean!!.content)
            findViewById<REditText>(R.id.et_description).setSelection(bean!!.content.length)
        }

        findViewById<ImageView>(R.id.iv_add_image).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // The popup must be built with a FragmentActivity context, because the album is
                // started from it through this cast.
                EasyPhotos.createAlbum(context as FragmentActivity, true, GlideEngine.getInstance())
                    .isCrop(true).setFreeStyleCropEnabled(true).setCameraLocation(0)
                    .start(object : SelectCallback() {
                        override fun onResult(photos: ArrayList<Photo>?, paths: ArrayList<String>?, isOriginal: Boolean) {
                            // Null when the picker returns no photos, and then nothing changes;
                            // when there are photos, only the first photo's cropped file is used.
                            if (photos != null) {
                                // The token is fetched first because the upload needs it, so each
                                // pick makes one token request followed by one upload.
                                RetrofitManager.getUploadToken(object : BaseObserver<Token>() {
                                    override fun disposable(d: Disposable) {}
                                    override fun success(code: Int, msg: String, data: Token) {
                                        // The key is made by App.imgName. On success, img
                                        // takes the returned key while the preview loads the local
                                        // crop file. On failure, img keeps its previous value.
                                        UploadManager().put(
                                            photos[0].cropPath, App.imgName, data.info.token,
                                            { key, info, _ ->
                                                if (info.isOK) {
                                                    img = key
                                                    Glide.with(context).load(photos[0].cropPath)
                                                        .into(findViewById<ImageView>(R.id.iv_add_image))
                                                } else {
                                                    CustomToast.error("上传失败")
                                                }
                                            }, null
                                        )
                                    }

                                    // When the token request fails, the server message is shown,
                                    // no upload starts, and img and the preview stay as they were.
                                    override fun failure(code: Int, msg: String) {
                                        CustomToast.error(msg)
                                    }
                                })
                            }
                        }
                    })
            }
        })

        when (showType) {
            1 -> {
                findViewById<LinearLayout>(R.id.ll_image).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ll_description).setVisibility(View.GONE)
            }
            2 -> {
                findViewById<LinearLayout>(R.id.ll_image).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_description).setVisibility(View.GONE)
            }
            3 -> {
                findViewById<LinearLayout>(R.id.ll_image).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ll_description).setVisibility(View.VISIBLE)
            }
            4 -> {
                findViewById<LinearLayout>(R.id.ll_image).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_description).setVisibility(View.VISIBLE)
            }
        }

        findViewById<RTextView>(R.id.tv_ok).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                // Example: with showType 3 the image check is skipped but the description must be
                // filled, while with showType 2 an empty img stops the confirm and the description
                // is never checked.
                if (showType == 4 || showType == 2) {
                    if (img.isEmpty()) {
                        CustomToast.warning("请上传图片")
                        return
                    }
                }
                if (findViewById<REditText>(R.id.et_name).text.toString().isEmpty()) {
                    CustomToast.warning("名称不能为空")
                    return
                }
                if (findViewById<REditText>(R.id.et_price).text.toString().isEmpty()) {
                    CustomToast.warning("价格不能为空")
                    return
                }
                if (showType == 4 || showType == 3) {
                    if (findViewById<REditText>(R.id.et_description).text.toString().isEmpty()) {
                        CustomToast.warning("描述不能为空")
                        return
                    }
                }

                // The description text is always sent, even when its section is hidden, so with
                // showType 1 or 2 it carries whatever the field holds, such as bean.content.
                input?.input(
                    findViewById<REditText>(R.id.et_name).text.toString(),
                    findViewById<REditText>(R.id.et_price).text.toString(),
                    img,
                    findViewById<REditText>(R.id.et_description).text.toString()
                )
                // Reached only after every check passes; a failed check returns early, so the
                // popup stays open with its input kept.
                dismiss()
            }
        })

        // Cancel closes without calling input, so an image uploaded during this session is not
        // passed on.
        findViewById<RTextView>(R.id.tv_cancel).setOnClickListener(object : CustomClickListener {
            override fun onCustomClick(v: View) {
                dismiss()
            }
        })

    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_menu
    }

    interface Input {
        fun input(name: String, price: String, img: String, content: String)
    }


}
