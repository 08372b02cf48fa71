/*
 * Receives each emitted list of a book's download tasks and counts the tasks with a nonzero
 * status. It then passes the total and that count to the progress updater on the main thread.
 */
package io.legado.app.xnovel.work.ui.fragments.sj

import io.legado.app.data.entities.comic.ComicDownloadTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class InitEventObserverCollect(
    private val fragment: SjComicFragment,
    private val bookId: Int
) : FlowCollector<List<ComicDownloadTask>> {
    override suspend fun emit(value: List<ComicDownloadTask>) {
        val max = value.size
        // Any nonzero status counts as finished, so 10 tasks with 4 nonzero gives a count of 4.
        val finishedCount = value.count { v -> v.status != 0 }
        withContext(Dispatchers.Main) {
            InitEventObserverProgress(max, finishedCount, fragment, bookId).invoke()
        }
    }
}
