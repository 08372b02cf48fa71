/*
 * A plain alert telling the user a feature is not ready; its single button only closes it.
 */
package io.legado.app.xnovel.work.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * 功能开发中: tells that the feature is not there yet.
 */
class InDevelopDialog : DialogFragment() {
    /**
     * A null listener on the positive button means a tap just dismisses the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage("该功能正在开发中，敬请期待")
            .setPositiveButton("知道了", null)
            .create()
}
