/*
 * Base for screens that also act as IBaseView. onCreate sets mContext before calling
 * setContentView(layoutId()) and initData(), so views and mContext are ready inside initData. One
 * progress dialog is made on first use and reused by showLoading and hideLoading, and onDestroy
 * dismisses it.
 */
package com.torravik.shulian.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

/**
 * Every screen: shows layoutId(), then runs initData().
 */
abstract class BaseActivity : AppCompatActivity(), IBaseView {

    lateinit var mContext: Context

    private var loading: Dialog? = null

    abstract fun layoutId(): Int

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(layoutId())
        initData()
    }

    override fun showLoading() {
        // The dialog is built only once: it holds a bare ProgressBar on a transparent background,
        // and a touch outside does not close it.
        if (loading == null) {
            loading = Dialog(this).apply {
                setContentView(ProgressBar(context))
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCanceledOnTouchOutside(false)
            }
        }
        // A dialog shown on a finishing activity can fail because its window is going away, so it
        // is not shown then.
        if (!isFinishing) {
            loading?.show()
        }
    }

    override fun hideLoading() {
        hideLoading {}
    }

    /**
     * callBack runs whether or not the loading was showing.
     */
    fun hideLoading(callBack: () -> Unit) {
        if (loading?.isShowing == true && !isDestroyed) {
            loading?.dismiss()
        }
        callBack()
    }

    fun startActivity(clazz: Class<*>) {
        startActivity(Intent(this, clazz))
    }

    fun startActivity(clazz: Class<*>, bundle: Bundle) {
        startActivity(Intent(this, clazz).putExtras(bundle))
    }

    /**
     * Starts for a result: the answer comes back in onActivityResult with requestCode.
     */
    fun startActivity(clazz: Class<*>, requestCode: Int, bundle: Bundle?) {
        val intent = Intent(this, clazz)
        // A null bundle starts the screen with no extras.
        bundle?.let { intent.putExtras(it) }
        startActivityForResult(intent, requestCode)
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity's
        // window.
        loading?.dismiss()
        super.onDestroy()
    }
}
