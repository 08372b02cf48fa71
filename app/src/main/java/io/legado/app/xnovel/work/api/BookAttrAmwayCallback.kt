/*
 * Builds an OkSimpleCallback for EmptyBean with no consumer, passing true as its final argument.
 */
package io.legado.app.xnovel.work.api

import androidx.lifecycle.LifecycleOwner
import io.legado.app.xnovel.work.api.resp.EmptyBean

class BookAttrAmwayCallback(
    private val owner: LifecycleOwner, clazz: Class<EmptyBean>
) : OkSimpleCallback<EmptyBean>(clazz, owner, null, true)
