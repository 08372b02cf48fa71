/*
 * Wraps OkSimpleCallback for ShudanDetailList, forwarding the class, lifecycle owner and consumer
 * in order and leaving any further parameters at their defaults.
 */
package io.legado.app.xnovel.work.api

import androidx.core.util.Consumer
import androidx.lifecycle.LifecycleOwner
import io.legado.app.xnovel.work.api.resp.ShudanDetailList

class BookDiyListDetailCallback(
    private val owner: LifecycleOwner,
    private val consumer: Consumer<ShudanDetailList>,
    clazz: Class<ShudanDetailList>,
) : OkSimpleCallback<ShudanDetailList>(clazz, owner, consumer)
