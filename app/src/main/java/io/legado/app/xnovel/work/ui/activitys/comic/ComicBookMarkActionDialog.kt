/*
 * Offers rename and delete for the bookmark in its arguments. Rename hands the same bookmark to
 * BookMarkDialog in mode 1 and closes this dialog at once. Delete removes the bookmark from the
 * database and closes the dialog only after the delete succeeds.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.os.Bundle
import android.view.View
import io.legado.app.R
import io.legado.app.base.XSDialogFragment
import io.legado.app.data.appDb
import io.legado.app.data.entities.comic.ComicBookMark
import io.legado.app.databinding.DialogComicBookMarkActionBinding
import io.legado.app.utils.viewbindingdelegate.viewBinding

/**
 * Long-press actions on the "bookMark" argument: rename it or delete it.
 */
class ComicBookMarkActionDialog : XSDialogFragment() {

    private val binding by viewBinding(DialogComicBookMarkActionBinding::bind)

    override fun getLayout() = R.layout.dialog_comic_book_mark_action

    override fun getShowStatus() = 3

    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        val bookMark = requireArguments().getParcelable<ComicBookMark>("bookMark")!!
        binding.tvCancel.setOnClickListener { dismiss() }
        binding.tvEdit.setOnClickListener {
            val bookMarkDialog = BookMarkDialog()
            bookMarkDialog.arguments = Bundle().apply {
                putInt("mode", 1)
                putParcelable("bookMark", bookMark)
            }
            // The edit dialog is shown on the parent fragment manager, so dismissing this dialog
            // on the next line does not close it.
            bookMarkDialog.show(parentFragmentManager, "ComicBookMark")
            dismiss()
        }
        binding.tvDelete.setOnClickListener {
            execute { appDb.comicBookMarkDao.delete(bookMark) }.onSuccess { dismiss() }
        }
    }
}
