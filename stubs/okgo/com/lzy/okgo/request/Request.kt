// Stand-in for OkGo's GET/POST request builders (com.lzy.okgo.request): params go into the query of a
// GET and into the form (multipart when a file is given) of a POST.
package com.lzy.okgo.request

import android.os.Handler
import android.os.Looper
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.IOException

class Request<T>(private val method: String, private val url: String) {
    private val params = ArrayList<Pair<String, Any>>()

    fun params(key: String, value: String): Request<T> = apply { params.add(key to value) }
    fun params(key: String, value: Int): Request<T> = apply { params.add(key to value.toString()) }
    fun params(key: String, value: Long): Request<T> = apply { params.add(key to value.toString()) }
    fun params(key: String, value: Boolean): Request<T> = apply { params.add(key to value.toString()) }
    fun params(key: String, file: File?): Request<T> = apply { if (file != null) params.add(key to file) }

    private fun build(): okhttp3.Request {
        val builder = okhttp3.Request.Builder()
        if (method == "GET") {
            val httpUrl = HttpUrl.get(url).newBuilder()
            params.forEach { (k, v) -> httpUrl.addQueryParameter(k, v.toString()) }
            return builder.url(httpUrl.build()).get().build()
        }
        val body: RequestBody = if (params.any { it.second is File }) {
            MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                params.forEach { (k, v) ->
                    if (v is File) addFormDataPart(k, v.name, RequestBody.create(MediaType.get("application/octet-stream"), v))
                    else addFormDataPart(k, v.toString())
                }
            }.build()
        } else {
            FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v.toString()) } }.build()
        }
        return builder.url(url).post(body).build()
    }

    /** Blocking; the caller closes the answer. */
    fun execute(): okhttp3.Response = OkGo.getInstance().okHttpClient.newCall(build()).execute()

    /** Asynchronous; the callback runs on the main thread. */
    fun execute(callback: StringCallback) {
        val main = Handler(Looper.getMainLooper())
        // The call goes straight to the shared OkHttp client: OkGo's cache modes, common headers
        // and params and its onStart and onFinish callbacks play no part here.
        OkGo.getInstance().okHttpClient.newCall(build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback.onError(Response(null, e, null)) }
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                val text = response.use { it.body()?.string().orEmpty() }
                main.post {
                    if (response.isSuccessful) callback.onSuccess(Response(text, null, response))
                    else callback.onError(Response(text, IOException("HTTP ${response.code()}"), response))
                }
            }
        })
    }
}
