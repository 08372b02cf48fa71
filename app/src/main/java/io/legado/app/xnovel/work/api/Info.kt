/*
 * Requests ComicBook-Info for the given id with a blocking GET on Dispatchers.IO, returning the
 * unread response.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun info(id: Int): Response = withContext(Dispatchers.IO) {
    OkGo.get<String>("${OkApiSwitch.host}/api/ComicBook-Info")
        .params("id", id).execute()
}
