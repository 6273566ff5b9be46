/*
 * Pairs the feedback presenter and view: the presenter sends the text, and the view learns of
 * success with the response data or of failure with a message.
 */
package com.torravik.shulian.ui.feedback

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView

interface FeedBackContact {

    interface Presenter : IBasePresenter<View> {
        fun userFeedback(content: String)
    }

    interface View : IBaseView {
        fun userFeedbackSuccess(data: Any)
        fun userFeedbackFail(msg: String)
    }

}
