/*
 * Jumps the reader to the previous chapter on click, or shows a short "no more chapters" toast
 * when the view model has no previous chapter.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import io.legado.app.databinding.ViewComicReadProgressBinding

class ComicPrevChapterClick(
    private val activity: ComicReadActivity,
    private val binding: ViewComicReadProgressBinding
) : (AppCompatImageView) -> Unit {
    override fun invoke(clicked: AppCompatImageView) {
        val prevChapter = activity.viewModel.getPrevChapter()
        if(null==prevChapter){
            Toast.makeText(activity, "没有章节了", Toast.LENGTH_SHORT).show()
        }else{ activity.jumpToChapter(prevChapter.id) }
    }
}
