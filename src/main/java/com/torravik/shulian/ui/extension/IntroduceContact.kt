/*
 * Read-only counterpart of ApplyContact: the presenter only fetches the description, and the view
 * receives it or an error message.
 */
package com.torravik.shulian.ui.extension

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Invitation

interface IntroduceContact {

    interface View: IBaseView{
        fun getIntroduceSuccess(data: Invitation)
        fun getIntroduceFail(msg: String)
    }

    interface Presenter: IBasePresenter<IntroduceContact.View>{
        fun getIntroduce()
    }

}
