/*
 * A suspend block that replaces the bookmark adapter's list with a mutable copy of the given
 * bookmarks and then redraws every row.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import io.legado.app.data.entities.comic.ComicBookMark
import kotlinx.coroutines.CoroutineScope

/**
 * Shows the book's bookmarks in the bookmark panel.
 */
class ComicBookMarkListUpdate(
    private val activity: ComicReadActivity,
    private val bookMarks: List<ComicBookMark>
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.bookMarkAdapter.datas = bookMarks.toMutableList()
        activity.bookMarkAdapter.notifyDataSetChanged()
    }
}
