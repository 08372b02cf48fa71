/*
 * Shows an update prompt built from a serialized version model and, on confirm, opens the APK
 * download dialog for that same model.
 */
package io.legado.app.xnovel.work.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import io.legado.app.xnovel.work.api.resp.ConfigVersionModel

/**
 * 发现新版本: the new version and what it brings; "立即更新" downloads it (DownloadApkDialog).
 */
class NewVersionDialogFragment : DialogFragment() {

    companion object {
        /**
         * The model goes into the arguments bundle under the key "model", so it survives the
         * system recreating the fragment.
         */
        fun newInstance(model: ConfigVersionModel): NewVersionDialogFragment {
            return NewVersionDialogFragment().apply {
                arguments = Bundle().apply { putSerializable("model", model) }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Reads back what newInstance stored; a fragment made without newInstance has no
        // arguments, and requireArguments throws.
        val model = requireArguments().getSerializable("model") as ConfigVersionModel
        return AlertDialog.Builder(requireContext())
            .setTitle("发现新版本 ${model.version}")
            .setMessage(model.content)
            .setPositiveButton("立即更新") { _, _ ->
                DownloadApkDialog.newInstance(model).show(parentFragmentManager, "DownloadApkDialog")
            }
            .setNegativeButton("以后再说", null)
            .create()
    }
}
