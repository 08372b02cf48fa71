/*
 * Wraps OkSimpleCallback for EmptyBean, forwarding the class, lifecycle owner and consumer and
 * leaving any further parameters at their defaults.
 */
package io.legado.app.xnovel.work.api

import androidx.core.util.Consumer
import androidx.lifecycle.LifecycleOwner
import io.legado.app.xnovel.work.api.resp.EmptyBean

class BookShelfSetTopCallback(
    private val owner: LifecycleOwner,
    private val consumer: Consumer<EmptyBean>,
    clazz: Class<EmptyBean>
) : OkSimpleCallback<EmptyBean>(clazz, owner, consumer)
