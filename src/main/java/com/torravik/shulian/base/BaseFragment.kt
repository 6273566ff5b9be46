/*
 * Base for pages. mContext comes from onAttach, onCreateView inflates layoutId(), init() runs each
 * time a view is created, and lazyLoad() runs only at the first onResume. Loading calls go to the
 * host BaseActivity.
 */
package com.torravik.shulian.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

/**
 * A page: init() once its view exists, lazyLoad() when it is first shown.
 */
abstract class BaseFragment : Fragment(), IBaseView {

    lateinit var mContext: Context

    /**
     * The flag is set before lazyLoad and never reset, so returning to the page or rebuilding its
     * view does not load again.
     */
    private var loaded = false

    abstract fun layoutId(): Int

    abstract fun init()

    abstract fun lazyLoad()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onResume() {
        super.onResume()
        if (!loaded) {
            loaded = true
            lazyLoad()
        }
    }

    /**
     * If the host is not a BaseActivity, nothing is shown.
     */
    override fun showLoading() {
        (activity as? BaseActivity)?.showLoading()
    }

    override fun hideLoading() {
        hideLoading {}
    }

    /**
     * If the host is not a BaseActivity, callBack still runs directly, so callers can rely on it.
     */
    fun hideLoading(callBack: () -> Unit) {
        (activity as? BaseActivity)?.hideLoading(callBack) ?: callBack()
    }

    fun startActivity(clazz: Class<*>) {
        startActivity(Intent(mContext, clazz))
    }

    fun startActivity(clazz: Class<*>, bundle: Bundle) {
        startActivity(Intent(mContext, clazz).putExtras(bundle))
    }
}
