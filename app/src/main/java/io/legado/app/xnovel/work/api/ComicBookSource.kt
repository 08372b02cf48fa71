/*
 * Synchronously requests the sources for one book.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 获取小说来源api
 */
fun comicBookSource(bookId:Int): Response {
    // book_id goes in the query string, not the path.
    return OkGo.get<String>(OkApiSwitch.host + "/api/ComicBook-Source")
        .params("book_id", bookId)
        .execute()
}
