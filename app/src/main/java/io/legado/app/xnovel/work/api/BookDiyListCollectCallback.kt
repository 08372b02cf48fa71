/*
 * Wraps OkSimpleCallback for EmptyBean, passing the consumer by name and leaving every later
 * parameter at its default.
 */
package io.legado.app.xnovel.work.api

import androidx.core.util.Consumer
import androidx.lifecycle.LifecycleOwner
import io.legado.app.xnovel.work.api.resp.EmptyBean

class BookDiyListCollectCallback(
    private val owner: LifecycleOwner,
    private val consumer: Consumer<EmptyBean>,
    clazz: Class<EmptyBean>,
) : OkSimpleCallback<EmptyBean>(clazz, owner, consumer = consumer)
