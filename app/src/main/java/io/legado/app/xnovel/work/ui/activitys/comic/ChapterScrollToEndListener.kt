/*
 * Jumps the chapter list to its last adapter item with offset 0, whatever reverseLayout is set to.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.view.View

class ChapterScrollToEndListener(private val activity: ComicReadActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.chapterLayoutManager.scrollToPositionWithOffset(activity.chapterAdapter.itemCount - 1, 0)
    }
}
