/*
 * Handles a tap on a text view in the comic reader by clearing the reader overlay, then opening
 * the read-error dialog for the current book and chapter.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import androidx.appcompat.widget.AppCompatTextView
import io.legado.app.data.entities.comic.ComicBookInfoEntity
import io.legado.app.xnovel.work.ui.dialogs.DialogUtils

/**
 * Used as a click callback; from the book entity only its name is passed to the dialog.
 */
class ReadErrorDialogClick(
    private val activity: ComicReadActivity,
    private val bookInfo: ComicBookInfoEntity
) : (AppCompatTextView) -> Unit {
    override fun invoke(clicked: AppCompatTextView) {
        // Clears the reader overlay first.
        activity.setUIStatus(ComicReadActivity.UIStatus.None);
        // Without a current chapter, 0 is passed as the chapter id.
        DialogUtils.showReadErrorDialog(
            activity.supportFragmentManager,
            activity.bookId,
            activity.viewModel.getNowChapter()?.id?:0,
            bookInfo.bookName,
            2
        )
    }

}
