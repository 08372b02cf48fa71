/*
 * Wraps OkSimpleCallback for ShudanList, forwarding the class, lifecycle owner and consumer and
 * leaving any further parameters at their defaults.
 */
package io.legado.app.xnovel.work.api

import androidx.core.util.Consumer
import androidx.lifecycle.LifecycleOwner
import io.legado.app.xnovel.work.api.resp.ShudanList

class BookDiyListListCallback(
    private val owner: LifecycleOwner,
    private val consumer: Consumer<ShudanList>,
    clazz: Class<ShudanList>,
) : OkSimpleCallback<ShudanList>(clazz, owner, consumer)
