/*
 * Pairs the reward view with its presenter: getPromoteDetails takes a type and a date-range string
 * and answers through the success or failure callback.
 */
package com.torravik.shulian.ui.extension

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.PromoteDetails

interface RewardContact {

    interface View : IBaseView {

        fun getPromoteDetailsSuccess(data: PromoteDetails)

        fun getPromoteDetailsFail(msg: String)
    }


    interface Presenter : IBasePresenter<View> {
        fun getPromoteDetails(type: Int, date: String)
    }

}
