// Stand-in for the Qiniu upload SDK (replaced: uploads go to the app's own backend): the outcome
// of one upload. statusCode is the HTTP status, or -1 when the request could not be made (missing
// file, no connection); error says why.
package com.qiniu.android.http

class ResponseInfo(val statusCode: Int, val error: String?) {
    val isOK get() = statusCode == 200 && error == null

    override fun toString() = "ResponseInfo(statusCode=$statusCode, error=$error)"
}
