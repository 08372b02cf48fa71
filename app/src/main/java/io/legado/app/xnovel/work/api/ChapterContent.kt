/*
 * Fetches one chapter's content with a blocking GET that sends the book and chapter ids, returning
 * the raw OkHttp response.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

suspend fun chapterContent(bookId: Int, chapterId: Int): Response {
    return OkGo.get<String>("${OkApiSwitch.host}/api/ComicBook-Content")
        .params("book_id", bookId)
        .params("chapter_id", chapterId)
        .execute()
}
