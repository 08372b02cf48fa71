/*
 * Turns finished and total task counts into an integer percentage and stores it on the shelf row
 * whose comic id matches the book. Only that row is then redrawn.
 */
package io.legado.app.xnovel.work.ui.fragments.sj

import io.legado.app.xnovel.core.adapter.BaseMultiDelegateQuickAdapter
import io.legado.app.xnovel.work.api.resp.SJBeanDefault

class InitEventObserverProgress(
    private val max: Int,
    private val progress: Int,
    private val fragment: SjComicFragment,
    private val bookId: Int
) {
    operator fun invoke() {
        // A zero total would divide by zero, so nothing is updated.
        if (max == 0) {
            return
        }
        // Download progress as a percentage of finished tasks
        val percent = (progress * 100 / max)
        val adapter = fragment.binding?.rvSjComic?.adapter as BaseMultiDelegateQuickAdapter<*>
        // Only the first matching row changes. For example, 3 of 8 finished gives 300 / 8 = 37 by
        // integer division.
        val targetItem = adapter.data.firstOrNull { item ->
            item is SJBeanDefault && item.comic_info.id == bookId
        }

        if (targetItem != null) {
            val targetIndex = adapter.data.indexOf(targetItem)
            (targetItem as SJBeanDefault).comicProgress = percent
            adapter.notifyItemChanged(targetIndex)
        }
    }
}
