/*
 * Thin wrappers over localNovelBookDao for the novel shelf table. updateBookJson turns a NovelBook
 * into JSON with the shared Gson and stores it as that row's book_json.
 */
package io.legado.app.xnovel.work.dbtables

import io.legado.app.data.appDb
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.utils.MyGson

/**
 * 小说书架表的读写
 */
object TBNovelBookUtil {

    fun add(book: LocalNovelBook) = appDb.localNovelBookDao.add(book)

    fun findItem(bookId: Int): LocalNovelBook? = appDb.localNovelBookDao.findItem(bookId)

    fun findAll(): List<LocalNovelBook> = appDb.localNovelBookDao.findAll()

    fun updateBookJson(bookId: Int, book: NovelBook) =
        appDb.localNovelBookDao.updateBookJson(bookId, MyGson.gson.toJson(book))
}
