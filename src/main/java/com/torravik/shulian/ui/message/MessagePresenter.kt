package com.torravik.shulian.ui.message

import com.torravik.shulian.base.BaseObserver
import com.torravik.shulian.base.BasePresenter
import com.torravik.shulian.model.Message
import com.torravik.shulian.net.RetrofitManager
import io.reactivex.disposables.Disposable

class MessagePresenter : BasePresenter<MessageContact.View>(), MessageContact.Presenter {

    override fun getMessage(page: Int) {
        // Page size comes from count; the disposable is added to the presenter so the request
        // can be disposed with it.
        RetrofitManager.msgDetails(object : BaseObserver<Message>() {

            override fun success(code: Int, msg: String, data: Message) {
                // Safe call: the result is dropped when no view is attached.
                mView?.getMessageSuccess(data)
            }

            override fun failure(code: Int, msg: String) {
                mView?.getMessageFail(msg)
            }

            override fun disposable(d: Disposable) {
                addDisposable(d)
            }
        }, page, count)
    }

}
