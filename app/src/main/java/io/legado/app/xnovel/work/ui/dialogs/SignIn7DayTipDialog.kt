package io.legado.app.xnovel.work.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import io.legado.app.xnovel.work.ui.impl.TipCallback

/**
 * 连续签到7天提示: the tip about the seven-day sign-in run; its button tells the callback.
 */
class SignIn7DayTipDialog(private val callback: TipCallback?) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("签到提示")
            .setMessage("连续签到7天可领取额外奖励，中断后将从第1天重新计算")
            .setPositiveButton("知道了") { _, _ -> callback?.onConfirm() }
            .create()
}
