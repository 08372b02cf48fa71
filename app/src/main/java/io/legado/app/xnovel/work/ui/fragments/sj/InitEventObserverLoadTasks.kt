/*
 * Collects a book's download-task flow into the progress collector, which receives each new task
 * list the flow emits.
 */
package io.legado.app.xnovel.work.ui.fragments.sj

import io.legado.app.data.appDb

class InitEventObserverLoadTasks(
    private val bookId: Int,
    private val fragment: SjComicFragment
) {
    suspend operator fun invoke() {
        appDb.comicDownloadTaskDao.getAllFlowById(bookId).collect(InitEventObserverCollect(fragment, bookId))
    }
}
