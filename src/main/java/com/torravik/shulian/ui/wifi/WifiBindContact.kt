/*
 * Contract between WifiBindPopup and WifiBindPresenter, covering loading, adding and removing the
 * binding codes of one WiFi entry. Each request reports back through a matching Success or Fail
 * call.
 */
package com.torravik.shulian.ui.wifi

import com.torravik.shulian.base.IBasePresenter
import com.torravik.shulian.base.IBaseView
import com.torravik.shulian.model.BindInfo

interface WifiBindContact {

    interface View : IBaseView {
        fun getBindingInfoSuccess(data: BindInfo)

        fun getBindingInfoFail(msg : String)

        fun wifiBindingSuccess(msg: String)

        fun wifiBindingFail(msg: String)

        fun wifiRelieveSuccess(msg: String)

        fun wifiRelieveFail(msg: String)


    }

    interface Presenter : IBasePresenter<View> {
        /**
         * bindingInfo and wifiBinding take the WiFi entry's id, while wifiRelieve takes the id of
         * a binding row, as WifiBindPopup passes it.
         */
        fun bindingInfo(id: Int)
        fun wifiBinding(id: Int, code: String)
        fun wifiRelieve(id: Int)
    }

}
