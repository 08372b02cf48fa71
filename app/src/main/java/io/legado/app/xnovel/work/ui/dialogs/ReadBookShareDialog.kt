/*
 * Lists three share targets and passes the pick to a callback, as an app package name or as null
 * for the link option.
 */
package io.legado.app.xnovel.work.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import io.legado.app.R

/**
 * 阅读页分享: lets the reader pick WeChat, QQ or a link and hands the choice to the callback.
 */
class ReadBookShareDialog : DialogFragment() {
    /**
     * Kept only in memory and set by newInstance; a fragment recreated by the system starts with
     * null here, so a pick goes nowhere.
     */
    private var callback: ReadShareCallback? = null

    companion object {
        fun newInstance(callback: ReadShareCallback?): ReadBookShareDialog {
            return ReadBookShareDialog().apply { this.callback = callback }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("分享")
            .setItems(arrayOf("微信", "QQ", "分享链接")) { _, which ->
                callback?.share(
                    when (which) {
                        // Index 0 maps to the WeChat package and 1 to QQ; index 2, the link entry,
                        // falls to null.
                        0 -> getString(R.string.wechat_package_name)
                        1 -> getString(R.string.qq_package_name)
                        else -> null
                    }
                )
            }
            .create()
}
