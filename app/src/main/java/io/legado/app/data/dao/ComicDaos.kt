/*
 * Room DAOs for the comic side: chapter lists, shelf entries, stored book info, bookmarks,
 * downloaded page files, download tasks and read history. Most rows are keyed by bookId, often
 * together with chapterId and a page index. Every insert uses REPLACE, so saving a row with an
 * existing key overwrites it instead of failing. Bookmark and download-task lists come back as
 * Flows that emit again when their tables change, while the other calls are plain blocking calls.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.legado.app.data.entities.comic.ComicBookChapterEntity
import io.legado.app.data.entities.comic.ComicBookInfoEntity
import io.legado.app.data.entities.comic.ComicBookMark
import io.legado.app.data.entities.comic.ComicBookShelfEntity
import io.legado.app.data.entities.comic.ComicCacheFileInfo
import io.legado.app.data.entities.comic.ComicDownloadTask
import io.legado.app.data.entities.comic.ComicReadHistory
import kotlinx.coroutines.flow.Flow

@Dao
interface ComicBookChapterDao {
    /**
     * Clearing by bookId before addAll drops chapters no longer in the new list, which REPLACE
     * alone would leave behind.
     */
    @Query("DELETE FROM comic_book_chapter WHERE bookId = :bookId")
    fun removeByBookId(bookId: Int)

    /**
     * Each insert gets a growing rowid, which getChaptersByOrder sorts on, so a list added in one
     * call reads back in list order; REPLACE deletes and reinserts, so a replaced chapter moves to
     * the end.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addAll(list: List<ComicBookChapterEntity>)

    /** 按插入(目录)顺序 */
    @Query("SELECT * FROM comic_book_chapter WHERE bookId = :bookId ORDER BY rowid")
    fun getChaptersByOrder(bookId: Int): List<ComicBookChapterEntity>
}

@Dao
interface ComicBookInfoDao {
    @Query("SELECT * FROM comic_book_info WHERE bookId = :bookId")
    fun getComicBookById(bookId: Int): ComicBookInfoEntity?

    /** 不存在时新增, 已存在时覆盖 */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveIfNotExist(entity: ComicBookInfoEntity)

    @Query("DELETE FROM comic_book_info WHERE bookId = :bookId")
    fun deleteById(bookId: Int)
}

@Dao
interface ComicBookShelfDao {
    @Query("SELECT * FROM comic_book_shelf WHERE bookId = :bookId")
    fun getComicBookById(bookId: Int): ComicBookShelfEntity?

    @Query("SELECT * FROM comic_book_shelf ORDER BY updateTime DESC")
    fun getComicBookList(): List<ComicBookShelfEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: ComicBookShelfEntity)

    @Query("DELETE FROM comic_book_shelf WHERE bookId = :bookId")
    fun deleteById(bookId: Int)
}

@Dao
interface ComicBookMarkDao {
    /**
     * Newest first by time; a book with no marks emits an empty list.
     */
    @Query("SELECT * FROM comic_book_mark WHERE bookId = :bookId ORDER BY time DESC")
    fun getAllFlowById(bookId: Int): Flow<List<ComicBookMark>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(bookMark: ComicBookMark)

    @Delete
    fun delete(bookMark: ComicBookMark)
}

@Dao
interface ComicCacheFileInfoDao {
    /**
     * Pages of one chapter, in reading order by contentIndex.
     */
    @Query("SELECT * FROM comic_cache_file_info WHERE bookId = :bookId AND chapterId = :chapterId ORDER BY contentIndex")
    fun getContentList(bookId: Int, chapterId: Int): List<ComicCacheFileInfo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(list: List<ComicCacheFileInfo>)

    @Query("DELETE FROM comic_cache_file_info WHERE bookId = :bookId")
    fun deleteByBookId(bookId: Int)

    /**
     * Clears the records for every book; this query does not touch the cached files themselves.
     */
    @Query("DELETE FROM comic_cache_file_info")
    fun deleteAll()
}

@Dao
interface ComicDownloadTaskDao {
    @Query("SELECT * FROM comic_download_task WHERE bookId = :bookId AND chapterId = :chapterId")
    fun get(bookId: Int, chapterId: Int): ComicDownloadTask?

    @Query("SELECT * FROM comic_download_task WHERE bookId = :bookId")
    fun getAllFlowById(bookId: Int): Flow<List<ComicDownloadTask>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg task: ComicDownloadTask)

    @Query("DELETE FROM comic_download_task WHERE bookId = :bookId")
    fun deleteByBookId(bookId: Int)

    @Query("DELETE FROM comic_download_task")
    fun deleteAll()
}

@Dao
interface ComicReadHistoryDao {
    @Query("SELECT * FROM comic_read_history WHERE bookId = :bookId")
    fun getById(bookId: Int): ComicReadHistory?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(history: ComicReadHistory)
}
