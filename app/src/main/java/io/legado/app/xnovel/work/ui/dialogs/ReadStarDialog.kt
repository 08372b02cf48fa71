/*
 * Shows a five-star picker that starts at full marks. On submit it sends the whole-star rating and
 * a book type code to the server, then thanks the user.
 */
package io.legado.app.xnovel.work.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import io.legado.app.App
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.bean.ConvertBook

/**
 * 评分: rates [book] with one to five stars on the server.
 */
class ReadStarDialog(private val book: ConvertBook) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ratingBar = RatingBar(requireContext()).apply {
            numStars = 5
            // A step of one keeps the rating whole, so toInt at submit loses nothing; for example,
            // 3 stars sends 3.
            stepSize = 1f
            rating = 5f
        }
        // The FrameLayout with wrap_content lets the bar keep its natural five-star width instead
        // of being stretched to the dialog's width.
        val frame = FrameLayout(requireContext()).apply {
            addView(ratingBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return AlertDialog.Builder(requireContext())
            .setTitle("给《${book.getName()}》评分")
            .setView(frame)
            .setPositiveButton("提交") { _, _ ->
                val type = if (book.getBookType() == App.AppBookType.NOVEL_BOOK) 1 else 2
                // The type code is 1 for novels and 2 for any other book type.
                OkApi.bookAttrStar(book.getId(), ratingBar.rating.toInt(), type, requireActivity())
                // The toast is shown from the button handler itself, not from any result of the
                // request.
                CompatUtil.showToastNative("感谢您的评分")
            }
            .setNegativeButton("取消", null)
            .create()
    }
}
