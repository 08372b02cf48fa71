/*
 * Wraps OkSimpleCallback for EmptyBean, forwarding the consumer and, by name, an error consumer
 * that takes a Throwable paired with the raw String response.
 */
package io.legado.app.xnovel.work.api

import androidx.core.util.Consumer
import androidx.lifecycle.LifecycleOwner
import com.lzy.okgo.model.Response
import io.legado.app.xnovel.work.api.resp.EmptyBean
import kotlin.Pair

class BookDiyListAmwayCallback(
    private val owner: LifecycleOwner,
    private val consumer: Consumer<EmptyBean>,
    private val errorCallback: Consumer<Pair<Throwable, Response<String>>>,
    clazz: Class<EmptyBean>,
) : OkSimpleCallback<EmptyBean>(clazz, owner, consumer, errorCallback = errorCallback)
