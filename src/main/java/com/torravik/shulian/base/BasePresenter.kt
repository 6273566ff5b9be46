package com.torravik.shulian.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the view between attachView and detachView, and the requests it started, which detachView
 * cancels.
 */
abstract class BasePresenter<V : IBaseView> : IBasePresenter<V> {

    protected var mView: V? = null

    //每页条数
    protected val count = 10

    private val disposables = CompositeDisposable()

    override fun attachView(view: V) {
        mView = view
    }

    override fun detachView() {
        mView = null
        disposables.clear()
    }

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }
}
