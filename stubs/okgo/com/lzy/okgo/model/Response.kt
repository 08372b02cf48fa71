// Stand-in for OkGo's Response (com.lzy.okgo.model): the parsed body or the failure of one call.
package com.lzy.okgo.model

class Response<T>(
    private val body: T?,
    private val exception: Throwable?,
    val rawResponse: okhttp3.Response?,
) {
    fun body(): T? = body

    fun code(): Int = rawResponse?.code() ?: -1

    fun getException(): Throwable? = exception

    fun isSuccessful(): Boolean = exception == null
}
