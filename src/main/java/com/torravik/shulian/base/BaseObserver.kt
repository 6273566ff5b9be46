package com.torravik.shulian.base

import com.torravik.shulian.model.VO

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Splits a VO answer into success (code 200) and failure; a request that fails on the way is a
 * failure too, with a message a user can read.
 */
abstract class BaseObserver<T> : Observer<VO<T>> {

    abstract fun success(code: Int, msg: String, data: T)

    abstract fun failure(code: Int, msg: String)

    abstract fun disposable(d: Disposable)

    override fun onSubscribe(d: Disposable) {
        disposable(d)
    }

    override fun onNext(t: VO<T>) {
        if (t.code == 200) {
            // Answers without a payload still reach success, with an empty one.
            @Suppress("UNCHECKED_CAST")
            success(t.code, t.msg, t.data ?: Any() as T)
        } else {
            failure(t.code, t.msg)
        }
    }

    override fun onError(e: Throwable) {
        failure(-1, "网络连接失败，请稍后重试")
    }

    override fun onComplete() {
    }
}
