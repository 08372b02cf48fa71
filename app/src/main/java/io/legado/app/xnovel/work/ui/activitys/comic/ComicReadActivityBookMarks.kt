/*
 * Suspends while passing this book's bookmark flow from the database to ComicBookMarkCollector.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import io.legado.app.data.appDb

suspend fun ComicReadActivity.collectBookMarks() {
    appDb.comicBookMarkDao.getAllFlowById(bookId).collect(ComicBookMarkCollector(this))
}
