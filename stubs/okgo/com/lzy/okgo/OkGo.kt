// Stand-in for the OkGo HTTP library (com.lzy.okgo), over OkHttp: only the members the app calls.
package com.lzy.okgo

import android.app.Application
import com.lzy.okgo.request.Request
import okhttp3.OkHttpClient

class OkGo private constructor() {
    var okHttpClient: OkHttpClient = OkHttpClient()
        private set

    fun init(app: Application): OkGo = this

    fun setOkHttpClient(client: OkHttpClient): OkGo {
        okHttpClient = client
        return this
    }

    companion object {
        private val instance = OkGo()

        @JvmStatic
        fun getInstance(): OkGo = instance

        @JvmStatic
        fun <T> get(url: String): Request<T> = Request("GET", url)

        @JvmStatic
        fun <T> post(url: String): Request<T> = Request("POST", url)
    }
}
