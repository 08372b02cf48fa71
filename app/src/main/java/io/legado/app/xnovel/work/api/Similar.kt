/*
 * Sends the given id as book_id to ComicBookSearch-Similar through a blocking GET on the IO
 * dispatcher, returning the raw response.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun similar(bookId: Int): Response = withContext(Dispatchers.IO) {
    OkGo.get<String>("${OkApiSwitch.host}/api/ComicBookSearch-Similar")
        .params("book_id", bookId).execute()
}
