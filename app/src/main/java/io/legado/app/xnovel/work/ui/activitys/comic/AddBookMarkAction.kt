/*
 * Handles a tap on the add-bookmark button. It clears the reader UI status, builds a bookmark from
 * the first visible content item, and opens a bookmark dialog with that bookmark.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.os.Bundle
import android.widget.Toast
import com.kproduce.roundcorners.RoundImageView
import io.legado.app.data.entities.comic.ComicBookMark
import io.legado.app.databinding.ActivityComicReadActivityBinding

class AddBookMarkAction(
    private val activity: ComicReadActivity,
    private val binding: ActivityComicReadActivityBinding
) : Function1<RoundImageView, Unit> {
    override fun invoke(clicked: RoundImageView) {
        activity.setUIStatus(ComicReadActivity.UIStatus.None)
        try {
            // If peek yields null, no dialog opens. Any Throwable raised here is caught and shown
            // as a short toast instead.
            activity.contentAdapter.peek(activity.readerLayoutManager.findFirstVisibleItemPosition())?.let { content->
                val bookMarkDialog = BookMarkDialog()
                val bundle = Bundle()
                bundle.putInt("mode", 0)
                // The title shows pageKey and contentIndex counted from one, so pageKey 2 and
                // contentIndex 4 give 第3章第5页. The timestamp is the current wall-clock time in
                // milliseconds.
                bundle.putParcelable(
                    "bookMark", ComicBookMark(
                    activity.bookId,
                    content.chapterId,
                    content.pageKey,
                    content.contentId,
                    content.contentIndex,
                    System.currentTimeMillis(),
                    "第${content.pageKey + 1}章第${content.contentIndex + 1}页"
                )
                )
                bookMarkDialog.arguments = bundle
                bookMarkDialog.show(activity.supportFragmentManager, "ComicBookMark")
            }
        }catch (t: Throwable){
            Toast.makeText(activity, "资料读取中", Toast.LENGTH_SHORT).show()
        }
    }
}
