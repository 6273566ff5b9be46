/*
 * Pairs the introduction presenter and view: the presenter requests the introduction, and the view
 * receives either the parsed Introduce or a failure message.
 */
package com.torravik.shulian.ui.introduce

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Introduce

interface IntroduceContact {

    interface Presenter : IBasePresenter<View> {
        fun getIntroduce()
    }

    interface View : IBaseView {
        fun getIntroduceSuccess(data: Introduce)
        fun getIntroduceFail(msg: String)
    }

}
