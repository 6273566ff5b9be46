/*
 * Defines the contract between the user info screen and its presenter: the presenter takes an edit
 * type and value and reports success or failure to the view.
 */
package com.torravik.shulian.ui.userInfo

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView

interface UserInfoContact
{


    interface View : IBaseView
    {

        fun editInfoSuccess(msg: String)

        fun editInfoFail(msg: String)

    }


    interface Presenter : IBasePresenter<View>
    {

        fun editInfo(type: Int, value: String)

    }

}
