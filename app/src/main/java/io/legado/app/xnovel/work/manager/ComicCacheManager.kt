package io.legado.app.xnovel.work.manager

import io.legado.app.data.appDb

/**
 * 漫画缓存: removes downloaded pages with their rows, so the reader loads them online again.
 */
object ComicCacheManager {
    fun removeComicCache(bookId: Int) {
        ComicDownloadManager.getComicDir(bookId).deleteRecursively()
        appDb.comicCacheFileInfoDao.deleteByBookId(bookId)
        appDb.comicDownloadTaskDao.deleteByBookId(bookId)
    }

    fun removeComicCacheAll() {
        ComicDownloadManager.cacheDir.deleteRecursively()
        appDb.comicCacheFileInfoDao.deleteAll()
        appDb.comicDownloadTaskDao.deleteAll()
    }
}
