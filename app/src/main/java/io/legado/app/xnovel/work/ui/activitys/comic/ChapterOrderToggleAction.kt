/*
 * Flips reverseLayout on the chapter list on each click and relabels the given text view from the
 * new value, so the label and the layout stay in step.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import androidx.appcompat.widget.AppCompatTextView

class ChapterOrderToggleAction(
    private val activity: ComicReadActivity,
    private val view: AppCompatTextView
): Function1<AppCompatTextView, Unit> {
    override fun invoke(clicked: AppCompatTextView) {
        activity.chapterLayoutManager.reverseLayout = !activity.chapterLayoutManager.reverseLayout
        view.text = if(activity.chapterLayoutManager.reverseLayout) "正序" else "倒序"
    }
}
