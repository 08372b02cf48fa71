package io.legado.app.xnovel.work.api

import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import io.legado.app.xnovel.work.utils.GotoUtil

/**
 * Parses the server's answer into [clazz] and hands it to [consumer], or hands the failure with the raw
 * answer to [errorCallback]; both on the main thread, and neither once [owner] is destroyed.
 * With [gotoLoginIfTokenError] a token error opens the login page.
 */
open class OkSimpleCallback<T>(
    private val clazz: Class<T>,
    private val owner: LifecycleOwner,
    private val consumer: Consumer<T>? = null,
    private val gotoLoginIfTokenError: Boolean = false,
    private val errorCallback: Consumer<Pair<Throwable, Response<String>>>? = null,
) : StringCallback() {

    override fun onSuccess(response: Response<String>) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        runCatching { OkApi.parseAnswer(response.body().orEmpty(), clazz) }
            .onSuccess { consumer?.accept(it) }
            .onFailure { onFailure(it, response) }
    }

    override fun onError(response: Response<String>) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        onFailure(response.getException() ?: Exception("HTTP ${response.code()}"), response)
    }

    private fun onFailure(error: Throwable, response: Response<String>) {
        if (gotoLoginIfTokenError) GotoUtil.gotoLoginIfTokenError(error, true)
        errorCallback?.accept(Pair(error, response))
    }
}
