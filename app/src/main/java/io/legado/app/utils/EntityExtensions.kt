/*
 * Converts a ComicBook to and from the row that stores it: the whole object is kept as Gson JSON,
 * with id and name also copied into their own columns.
 */
package io.legado.app.utils

import io.legado.app.data.entities.comic.ComicBookInfoEntity
import io.legado.app.xnovel.work.api.resp.ComicBook
import io.legado.app.xnovel.work.utils.MyGson

/**
 * 数据库实体与接口模型的转换
 */
object EntityExtensions {

    fun comicBookToComicBookInfoEntity(book: ComicBook): ComicBookInfoEntity =
        ComicBookInfoEntity(book.id, book.name, MyGson.gson.toJson(book))

    fun comicBookInfoEntityToComicBook(entity: ComicBookInfoEntity): ComicBook =
        MyGson.gson.fromJson(entity.bookJson, ComicBook::class.java)
}
