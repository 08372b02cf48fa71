/*
 * Builds an OkSimpleCallback for RespEmpty with no consumer, passing true as its final argument.
 */
package io.legado.app.xnovel.work.api

import androidx.lifecycle.LifecycleOwner
import io.legado.app.xnovel.work.api.resp.RespEmpty

class BookAttrStarCallback(
    private val owner: LifecycleOwner, clazz: Class<RespEmpty>
) : OkSimpleCallback<RespEmpty>(clazz, owner, null, true)
