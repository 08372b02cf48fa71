/*
 * A click handler for a bookmark row: it closes every menu and panel, then jumps the reader to the
 * bookmark's chapter and page index.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.view.View
import io.legado.app.data.entities.comic.ComicBookMark

/**
 * Opens the bookmark: its chapter, at its page.
 */
class BookMarkClickAction(
    private val activity: ComicReadActivity,
    private val bookMark: ComicBookMark
) : (View) -> Unit {
    override fun invoke(clicked: View) {
        activity.setUIStatus(ComicReadActivity.UIStatus.None)
        activity.jumpToChapter(bookMark.chapterId, bookMark.contentIndex)
    }
}
