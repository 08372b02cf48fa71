/*
 * Lets the reader pick one of a fixed set of error categories and sends it to the server with the
 * book, chapter and type ids. The caller's action runs whenever the dialog goes away, whether or
 * not anything was picked.
 */
package io.legado.app.xnovel.work.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.ifuntions.IAction
import io.legado.app.xnovel.work.api.OkApi

/**
 * 阅读报错: the chosen error of the book's chapter goes to the server ([type] 1 novel, 2 comic);
 * [dismissAction] runs when the dialog goes.
 */
class ReadErrorDialog(
    private val bookId: Int,
    private val chapterId: Int,
    private val errorTip: String,
    private val type: Int,
    private val dismissAction: IAction,
) : DialogFragment() {

    /**
     * The chosen label's text is what gets sent, not its index.
     */
    private val errors = arrayOf("内容错误", "章节缺失", "图片无法加载", "排版错乱", "其他问题")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("报错：$errorTip")
            .setItems(errors) { _, which ->
                OkApi.bookAttrError(bookId, chapterId, type, errors[which], requireActivity()) {
                    CompatUtil.showToastNative("感谢反馈，我们会尽快处理")
                }
            }
            .create()

    /**
     * Runs for item picks, back presses and outside taps alike, so the caller's action is not tied
     * to a submission.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction.invoke()
    }
}
