/*
 * Sends name to ComicBookSearch-Search with a blocking GET on the IO dispatcher. The raw OkHttp
 * response goes back to the caller to read and close.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun search(name: String): Response = withContext(Dispatchers.IO) {
    OkGo.get<String>("${OkApiSwitch.host}/api/ComicBookSearch-Search")
        .params("name", name)
        .execute()
}
