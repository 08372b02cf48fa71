package io.legado.app.xnovel.work.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.core.util.Consumer
import androidx.fragment.app.DialogFragment
import io.legado.app.xnovel.CompatUtil

/**
 * 修改昵称: edits [nick]; an empty nick is refused, a new one goes to [consumer].
 */
class NickRenameDialog(private val nick: String, private val consumer: Consumer<String>) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val editText = EditText(requireContext()).apply {
            hint = "请输入新昵称"
            setText(nick)
        }
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("修改昵称")
            .setView(editText)
            .setPositiveButton("确定", null)
            .setNegativeButton("取消", null)
            .create()
        // Set once shown, so that a refused nick keeps the dialog open
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val newNick = editText.text.toString().trim()
                if (newNick.isEmpty()) {
                    CompatUtil.showToastNative("昵称不能为空")
                } else {
                    consumer.accept(newNick)
                    dismiss()
                }
            }
        }
        return dialog
    }
}
