// Stand-in for the Qiniu upload SDK (replaced: uploads go to the app's own backend): put() POSTs
// the file's bytes (application/octet-stream) to <api_url>upload?key=<key>&token=<token> and calls
// the handler on the main thread. api_url is the app's string resource of that name.
package com.qiniu.android.storage

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.qiniu.android.http.ResponseInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

class UploadManager {
    /**
     * options is ignored here. In Qiniu's SDK, UploadOptions carries the upload's extra params,
     * MIME type, progress handler and cancellation signal.
     */
    fun put(filePath: String, key: String, token: String, handler: UpCompletionHandler, options: UploadOptions?) {
        fun finish(info: ResponseInfo, body: String?) {
            val json = body?.let { try { JSONObject(it) } catch (e: JSONException) { null } }
            Handler(Looper.getMainLooper()).post { handler.complete(key, info, json) }
        }

        val file = File(filePath)
        if (!file.isFile) return finish(ResponseInfo(-1, "file not found: $filePath"), null)
        val url = uploadUrl()?.newBuilder()?.addQueryParameter("key", key)?.addQueryParameter("token", token)?.build()
            ?: return finish(ResponseInfo(-1, "no api_url for uploads"), null)
        val request = Request.Builder().url(url).post(RequestBody.create(OCTET_STREAM, file)).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = finish(ResponseInfo(-1, e.toString()), null)

            override fun onResponse(call: Call, response: Response) = response.use {
                val body = it.body()?.string()
                val error = if (it.code() == 200) null else errorText(body) ?: it.message()
                finish(ResponseInfo(it.code(), error), body)
            }
        })
    }

    private fun uploadUrl(): HttpUrl? {
        val app = Utils.getApp()
        val id = app.resources.getIdentifier("api_url", "string", app.packageName)
        if (id == 0) return null
        return HttpUrl.parse(app.getString(id).trimEnd('/') + "/upload")
    }

    private fun errorText(body: String?): String? =
        try { body?.let { JSONObject(it).optString("error").ifEmpty { null } } } catch (e: JSONException) { body?.ifEmpty { null } }

    private companion object {
        val client = OkHttpClient()
        val OCTET_STREAM = MediaType.parse("application/octet-stream")
    }
}
