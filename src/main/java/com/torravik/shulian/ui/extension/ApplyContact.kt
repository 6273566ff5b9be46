/*
 * Pairs the apply screen with its presenter: the presenter starts two requests and reports each
 * through a matching success or failure method on the view.
 */
package com.torravik.shulian.ui.extension

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.Invitation

interface ApplyContact {

    interface View: IBaseView{
        fun getIntroduceSuccess(data: Invitation)
        fun getIntroduceFail(msg: String)

        fun promotionSuccess(data: Any)
        fun promotionFail(msg: String)
    }

    interface Presenter: IBasePresenter<ApplyContact.View>{
        fun getIntroduce()

        fun promotion()
    }

}
