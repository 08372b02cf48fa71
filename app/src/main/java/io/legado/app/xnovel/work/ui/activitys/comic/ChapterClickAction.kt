/*
 * A click handler for a chapter row: it closes all panels and opens that chapter at its first
 * page, because pageIndex defaults to 0.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.view.View
import io.legado.app.data.entities.comic.ComicBookChapterEntity

class ChapterClickAction(
    private val activity: ComicReadActivity,
    private val chapter: ComicBookChapterEntity
) : (View) -> Unit {
    override fun invoke(clicked: View) {
        activity.setUIStatus(ComicReadActivity.UIStatus.None)
        activity.jumpToChapter(chapter.id)
    }
}
