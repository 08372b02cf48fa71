/*
 * Fetches a book's chapter list with a blocking GET, returning the raw OkHttp response.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

suspend fun chapterList(bookId: Int): Response {

    return OkGo.get<String>("${OkApiSwitch.host}/api/ComicBook-ChapterList")
        .params("book_id", bookId)
        .execute()
}
