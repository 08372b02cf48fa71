/*
 * Fetches search suggestions for a typed name with a GET; the comic call moves to the IO
 * dispatcher, while the category call blocks its caller's thread.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun searchTips(name: String): Response = withContext(Dispatchers.IO) {
    OkGo.get<String>("${OkApiSwitch.host}/api/ComicBookSearch-SearchTips")
        .params("name", name).execute()
}

suspend fun categorySearchTips(name: String): Response {
    return OkGo.get<String>("${OkApiSwitch.host}/api/category-searchTips")
        .params("name", name)
        .execute()
}
