/*
 * Wraps OkSimpleCallback for ShujiaListModel, forwarding the consumer and, by name, an error
 * consumer that takes a Throwable paired with the raw String response.
 */
package io.legado.app.xnovel.work.api

import androidx.core.util.Consumer
import androidx.lifecycle.LifecycleOwner
import com.lzy.okgo.model.Response
import io.legado.app.xnovel.work.api.resp.ShujiaListModel
import kotlin.Pair

class BookShelfInfoCallback(
    private val owner: LifecycleOwner,
    private val consumer: Consumer<ShujiaListModel>,
    private val errorCallback: Consumer<Pair<Throwable, Response<String>>>,
    clazz: Class<ShujiaListModel>,
) : OkSimpleCallback<ShujiaListModel>(clazz, owner, consumer, errorCallback = errorCallback)
