/*
 * Presenter contract: attachView binds a view and detachView releases it.
 */
package com.torravik.shulian.base

interface IBasePresenter<V : IBaseView> {
    fun attachView(view: V)

    fun detachView()
}
