/*
 * Shows a group action sheet offering rename and delete, and forwards the chosen action to its
 * host. The host is found in onAttach as the parent fragment or, without one, the context. Each
 * action calls the matching CallBack method first and then dismisses; the cancel button and taps
 * on the root only dismiss.
 */
package io.legado.app.xnovel.work.ui.dialogs.sj

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.gyf.immersionbar.ImmersionBar
import io.legado.app.R
import io.legado.app.base.BaseDialogFragment
import io.legado.app.databinding.DialogSjGroupEditBinding
import io.legado.app.utils.viewbindingdelegate.viewBindingFragment
import io.legado.app.xnovel.work.ui.kts.setDialogFragmentTranslucent

class SjGroupEditDialog : BaseDialogFragment() {

    private val binding: DialogSjGroupEditBinding by viewBindingFragment()

    private var callBack: CallBack? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement CallBack leaves callBack null, and both actions then just
        // close the dialog.
        runCatching {
            callBack = if (parentFragment == null) {
                context as CallBack
            } else {
                parentFragment as CallBack
            }
        }
    }

    override fun onStart() {
        super.onStart()
        setDialogFragmentTranslucent(dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val window: Window? = dialog?.getWindow()
        if (window != null) {
            ImmersionBar.with(this).statusBarDarkFont(false).navigationBarDarkIcon(false).init()
        }
        return inflater.inflate(R.layout.dialog_sj_group_edit, container)
    }

    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView() {
        // Taps on the root close the dialog with no callback.
        binding.root.setOnClickListener {
            dismiss()
        }
        binding.tvCancel.setOnClickListener {
            dismiss()
        }
        binding.tvGroupRename.setOnClickListener {
            // The host is told before dismiss runs, while this dialog is still attached.
            callBack?.onGroupRename()
            dismiss()
        }
        binding.tvDeleteGroup.setOnClickListener {
            callBack?.onGroupDelete()
            dismiss()
        }
    }

    interface CallBack {
        fun onGroupRename()
        fun onGroupDelete()
    }
}
