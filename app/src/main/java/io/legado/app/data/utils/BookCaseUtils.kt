/*
 * Thin shortcuts over the shared appDb DAOs for shelf groups, comic shelf entries and stored comic
 * info, all run on the calling thread. Saving goes through REPLACE inserts, so the add methods
 * also update existing rows. getComicBookById chains the info lookup with a JSON decode and
 * returns null when the book has no stored info.
 */
package io.legado.app.data.utils

import io.legado.app.data.appDb
import io.legado.app.data.entities.comic.ComicBookInfoEntity
import io.legado.app.data.entities.comic.ComicBookShelfEntity
import io.legado.app.data.entities.group.GroupBookEntity
import io.legado.app.utils.EntityExtensions
import io.legado.app.xnovel.work.api.resp.ComicBook

/**
 * 书架(分组、漫画书架、漫画信息)的读写
 */
object BookCaseUtils {

    /** type: 0 小说分组, 1 漫画分组 */
    fun getGroupBookByIdOrType(groupId: Int, type: Int): GroupBookEntity? =
        appDb.groupBookDao.get(groupId, type)

    fun addGroupBook(group: GroupBookEntity) = appDb.groupBookDao.insert(group)

    fun getAllGroupBook(type: Int): List<GroupBookEntity> = appDb.groupBookDao.getAll(type)

    fun getComicBookShelfById(bookId: Int): ComicBookShelfEntity? =
        appDb.comicBookShelfDao.getComicBookById(bookId)

    fun addComicBookShelf(entity: ComicBookShelfEntity) = appDb.comicBookShelfDao.insert(entity)

    /**
     * Most recently updated first, following the DAO's ORDER BY updateTime DESC.
     */
    fun getComicBookList(): List<ComicBookShelfEntity> = appDb.comicBookShelfDao.getComicBookList()

    fun getComicBookInfoById(bookId: Int): ComicBookInfoEntity? =
        appDb.comicBookInfoDao.getComicBookById(bookId)

    fun addComicBookInfo(entity: ComicBookInfoEntity) = appDb.comicBookInfoDao.saveIfNotExist(entity)

    /** 书架上保存的漫画信息 */
    fun getComicBookById(bookId: Int): ComicBook? =
        getComicBookInfoById(bookId)?.let { EntityExtensions.comicBookInfoEntityToComicBook(it) }
}
