package io.legado.app.xnovel.work.manager

import io.legado.app.App
import java.io.File

/**
 * 小说缓存: where the novels' downloaded chapters are kept.
 */
object NovelDownloadManager {
    /** The folder that holds every cached novel, one sub-folder per book. */
    fun getBookCacheFile(): File = File(App.application.filesDir, "book_cache")
}
