/*
 * Reacts to a tap on the next-chapter icon by asking the comic reader's view model for the
 * following chapter and moving the activity to it by id.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import io.legado.app.databinding.ViewComicReadProgressBinding

class NextChapterAction(
    private val activity: ComicReadActivity,
    private val binding: ViewComicReadProgressBinding
): Function1<AppCompatImageView, Unit> {
    override fun invoke(clicked: AppCompatImageView) {
        // A null result is treated as being at the last chapter.
        val chapter = activity.viewModel.getNextChapter()
        // With no next chapter, show a notice instead of jumping.
        if (chapter == null) {
            Toast.makeText(activity, "没有章节了", Toast.LENGTH_SHORT).show()
        } else {
            activity.jumpToChapter(chapter.id)
        }
    }
}
