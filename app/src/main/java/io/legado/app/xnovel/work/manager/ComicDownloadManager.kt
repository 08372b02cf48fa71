/*
 * Downloads whole comics for offline reading on a process-wide IO scope. download fetches the
 * chapter list and stores it, adds a task row for each chapter not yet marked done, and then works
 * through those chapters one at a time. downloadChapter saves every page image under
 * cacheDir/bookId/chapterId and records the pages only when all of them were saved. A single
 * notification, reused by its id, shows progress. ComicCacheManager deletes these same folders and
 * rows, so the paths here and there must stay in step.
 */
package io.legado.app.xnovel.work.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import io.legado.app.App
import io.legado.app.data.appDb
import io.legado.app.data.entities.comic.ComicBookChapterEntity
import io.legado.app.data.entities.comic.ComicCacheFileInfo
import io.legado.app.data.entities.comic.ComicDownloadTask
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.decodeImage
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 漫画下载: every chapter of a comic gets a task row (status 0 waiting, 1 done, 2 failed); the
 * pages of a chapter are stored as files, each with a ComicCacheFileInfo row, and the reader then
 * reads them from there.
 */
object ComicDownloadManager {
    /**
     * A fixed id, so each progress update replaces the previous notification instead of adding a
     * new one.
     */
    private const val NOTIFICATION_ID = 2001
    private const val CHANNEL_ID = "comic_download"
    /**
     * With SupervisorJob, one failing download does not cancel other downloads running in this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val notificationManager
        get() = App.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** The folder of all downloaded comics, one sub-folder per book. */
    val cacheDir: File
        get() = File(App.application.filesDir, "comic_cache")

    fun getComicDir(bookId: Int) = File(cacheDir, bookId.toString())

    /**
     * Slashes in the content key become underscores so that the key stays a single file name; for
     * example, book 12, chapter 345, key "a/b.jpg" gives comic_cache/12/345/a_b.jpg.
     */
    fun getContentFile(bookId: Int, chapterId: Int, contentKey: String) =
        File(getComicDir(bookId), "$chapterId/" + contentKey.replace('/', '_'))

    /**
     * Downloads the chapters of the comic not downloaded yet, in the app's scope (leaving the
     * screen does not stop it).
     */
    fun download(bookId: Int): Job = scope.launch {
        // The name is empty when no info row exists for the book.
        val bookName = appDb.comicBookInfoDao.getComicBookById(bookId)?.bookName.orEmpty()
        // If the chapter list request fails, the job ends quietly, without posting a notification.
        val chapters = OkApi.comicBookChapterList(bookId).getOrNull()?.list ?: return@launch
        // The chapter list too, for the reader offline.
        appDb.comicBookChapterDao.addAll(chapters.map {
            ComicBookChapterEntity(it.id, bookId, it.name, it.url, it.is_content, it.path, it.updated_at, bookName)
        })
        val tasks = chapters.map { ComicDownloadTask(bookId, it.id) }
            .filter { appDb.comicDownloadTaskDao.get(bookId, it.chapterId)?.status != 1 }
        appDb.comicDownloadTaskDao.insert(*tasks.toTypedArray())
        // Chapters are fetched one after another. The index counts from 0, so five tasks show 0/5
        // up to 4/5 before the finished text.
        tasks.forEachIndexed { index, task ->
            notify("$bookName 下载中 ${index}/${tasks.size}")
            task.status = if (downloadChapter(task)) 1 else 2
            appDb.comicDownloadTaskDao.insert(task)
        }
        notify("$bookName 下载完成")
    }

    /**
     * Any throw along the way (a failed request, a non-success response, a null body or a disk
     * error) makes the result false. Pages written before the throw stay on disk, but no info rows
     * are stored for the chapter.
     */
    private suspend fun downloadChapter(task: ComicDownloadTask): Boolean = runCatching {
        val content = OkApi.comicBookContent(book_id = task.bookId, chapter_id = task.chapterId).getOrThrow()
        val infos = content.info.content.mapIndexed { index, item ->
            val file = getContentFile(task.bookId, task.chapterId, item.content_key)
            file.parentFile?.mkdirs()
            decodeImage(item.content_key).use {
                check(it.isSuccessful) { "HTTP ${it.code()}" }
                file.writeBytes(it.body()!!.bytes())
            }
            // The index keeps the page order from the server's content list.
            ComicCacheFileInfo(task.bookId, task.chapterId, index, item.content_id, item.content_key, file.path)
        }
        appDb.comicCacheFileInfoDao.insert(infos)
    }.isSuccess

    private fun notify(text: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every update; creating a channel that already exists is allowed and
            // does not reset it.
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "漫画下载", NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(App.application, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("漫画下载")
            .setContentText(text)
            .build()
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    fun cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID)
    }
}
