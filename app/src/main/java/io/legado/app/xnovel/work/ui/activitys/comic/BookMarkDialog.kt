/*
 * Edits the title of the bookmark passed in its arguments and writes it to the database. Adding
 * and renaming share the same insert call; only the heading shown differs between the two modes.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.os.Bundle
import android.view.View
import io.legado.app.R
import io.legado.app.base.XSDialogFragment
import io.legado.app.data.appDb
import io.legado.app.data.entities.comic.ComicBookMark
import io.legado.app.databinding.DialogComicBookMarkBinding
import io.legado.app.utils.viewbindingdelegate.viewBinding

/**
 * Saves the "bookMark" argument under the title typed in; "mode" 0 adds it, 1 renames it.
 */
class BookMarkDialog : XSDialogFragment() {

    private val binding by viewBinding(DialogComicBookMarkBinding::bind)

    override fun getLayout() = R.layout.dialog_comic_book_mark

    override fun getShowStatus() = 3

    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        // The !! crashes the dialog on creation if the bookMark argument is missing.
        val bookMark = requireArguments().getParcelable<ComicBookMark>("bookMark")!!
        binding.tvDialogTitle.text = if (requireArguments().getInt("mode") == 0) "添加书签" else "编辑书签"
        binding.etTitle.setText(bookMark.title)
        binding.tvCancel.setOnClickListener { dismiss() }
        binding.tvConfirm.setOnClickListener {
            bookMark.title = binding.etTitle.text.toString()
            // The new title is set on the bookmark before it is saved. The dialog stays open until
            // the insert finishes and closes only when it succeeds.
            execute { appDb.comicBookMarkDao.insert(bookMark) }.onSuccess { dismiss() }
        }
    }
}
