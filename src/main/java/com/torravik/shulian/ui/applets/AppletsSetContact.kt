/*
 * Declares the contract between a view and its presenter: each presenter method starts a request
 * keyed by a personalized value or an item id, and each outcome returns through a paired success
 * or fail callback on the view.
 */
package com.torravik.shulian.ui.applets

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.MenuList
import com.torravik.shulian.model.Personalization

interface AppletsSetContact {
    interface View : IBaseView {

        fun getPersonalizationSuccess(data: Personalization)

        fun getPersonalizationFail(msg: String)

        fun editPersonalizationSuccess(data: Personalization)

        fun editPersonalizationFail(msg: String)

        fun personalizedListSuccess(data: MenuList)

        fun personalizedListFail(msg: String)

        fun personalizedSetSuccess(data: Any)

        fun personalizedSetFail(msg: String)
    }

    interface Presenter : IBasePresenter<View> {

        fun getPersonalization(personalized: Int)

        fun editPersonalization(personalized: Int, title: String)

        /**
         * Overloads the title variant, and Kotlin picks it by the second argument's type, Int here
         * versus String there.
         */
        fun editPersonalization(personalized: Int, constitute: Int)

        fun personalizedList(personalized: Int)

        fun personalizedAdd(
            personalized: Int,
            name: String,
            price: String,
            img: String,
            content: String
        )

        fun personalizedDel(id: Int)

        fun personalizedEditor(id: Int, name: String, price: String, img: String, content: String)
    }
}
