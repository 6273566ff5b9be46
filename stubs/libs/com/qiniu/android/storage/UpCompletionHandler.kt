// Stand-in for the Qiniu upload SDK (replaced: uploads go to the app's own backend): called on the
// main thread when an upload ends, with the key, the outcome and the server's JSON answer (null
// when it was not JSON).
package com.qiniu.android.storage

import com.qiniu.android.http.ResponseInfo
import org.json.JSONObject

fun interface UpCompletionHandler {
    fun complete(key: String, info: ResponseInfo, response: JSONObject?)
}
