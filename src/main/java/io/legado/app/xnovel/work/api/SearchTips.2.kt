package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * The blocking execute() call needs a background context; the caller closes the returned Response.
 */
suspend fun searchTips(name: String): Response {
    return OkGo.get<String>("${OkApiSwitch.host}/api/category-searchTips")
        .params("name", name)
        .execute()
}
