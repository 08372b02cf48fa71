/*
 * Declares the Room database that holds novel books, shelf groups and the comic tables, and a
 * shared instance built on demand. Every DAO is reached through appDb, whose synchronized getter
 * builds the database on first use against App.application. It builds it again if that Application
 * object changes. The schema is version 1 and is not exported, so no migrations are declared.
 */
package io.legado.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import io.legado.app.App
import io.legado.app.data.dao.BookDao
import io.legado.app.data.dao.ComicBookChapterDao
import io.legado.app.data.dao.ComicBookInfoDao
import io.legado.app.data.dao.ComicBookMarkDao
import io.legado.app.data.dao.ComicBookShelfDao
import io.legado.app.data.dao.ComicCacheFileInfoDao
import io.legado.app.data.dao.ComicDownloadTaskDao
import io.legado.app.data.dao.ComicReadHistoryDao
import io.legado.app.data.dao.GroupBookDao
import io.legado.app.data.dao.LocalNovelBookDao
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.comic.ComicBookChapterEntity
import io.legado.app.data.entities.comic.ComicBookInfoEntity
import io.legado.app.data.entities.comic.ComicBookMark
import io.legado.app.data.entities.comic.ComicBookShelfEntity
import io.legado.app.data.entities.comic.ComicCacheFileInfo
import io.legado.app.data.entities.comic.ComicDownloadTask
import io.legado.app.data.entities.comic.ComicReadHistory
import io.legado.app.data.entities.group.GroupBookEntity
import io.legado.app.xnovel.work.dbtables.LocalNovelBook

@Database(
    entities = [Book::class, LocalNovelBook::class, GroupBookEntity::class,
        ComicBookChapterEntity::class, ComicBookInfoEntity::class, ComicBookShelfEntity::class,
        ComicBookMark::class, ComicCacheFileInfo::class, ComicDownloadTask::class,
        ComicReadHistory::class],
    version = 1,
    exportSchema = false
)
/**
 * Room generates the implementation; each abstract property returns that table's DAO.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract val bookDao: BookDao
    abstract val localNovelBookDao: LocalNovelBookDao
    abstract val groupBookDao: GroupBookDao
    abstract val comicBookChapterDao: ComicBookChapterDao
    abstract val comicBookInfoDao: ComicBookInfoDao
    abstract val comicBookShelfDao: ComicBookShelfDao
    abstract val comicBookMarkDao: ComicBookMarkDao
    abstract val comicCacheFileInfoDao: ComicCacheFileInfoDao
    abstract val comicDownloadTaskDao: ComicDownloadTaskDao
    abstract val comicReadHistoryDao: ComicReadHistoryDao
}

/**
 * Cached instance and the context it was built from; read and written only inside the synchronized
 * getter.
 */
private var database: AppDatabase? = null
private var databaseContext: Context? = null

/** 每个 Application 一个数据库; 主线程也有查询(章节目录页) */
val appDb: AppDatabase
    @Synchronized get() {
        // Compared by identity, so only a different App object, not an equal one, causes
        // "legado.db" to be built again.
        if (database == null || databaseContext !== App.application) {
            databaseContext = App.application
            database = Room.databaseBuilder(App.application, AppDatabase::class.java, "legado.db")
                .allowMainThreadQueries()
                .build()
        }
        // Non-null here: the branch above assigns it whenever it was null.
        return database!!
    }

/** appDb 的另一个名字 */
@JvmName("appDatabase")
fun getAppDb(): AppDatabase = appDb
