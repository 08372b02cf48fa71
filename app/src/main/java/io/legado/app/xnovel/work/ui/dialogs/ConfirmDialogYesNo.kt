/*
 * Shows a two-choice confirmation dialog whose title, body and button labels travel in the
 * fragment arguments from newInstance and are read back in onFragmentCreated. The answer goes to
 * the hosting context, which must implement ConfirmResult and is captured in onAttach. Tapping
 * either button dismisses first and then calls confirmYes or confirmNo. Cancelling by back press
 * or an outside touch reaches onCancel, which also reports confirmNo.
 */
package io.legado.app.xnovel.work.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.legado.app.R
import io.legado.app.base.BaseDialogFragment
import io.legado.app.databinding.ConfirmDialogYesNoLayoutBinding
import io.legado.app.ui.widget.font.FakeBoldSpan
import io.legado.app.utils.viewbindingdelegate.viewBinding
import io.legado.app.xnovel.work.ui.kts.setDialogFragmentTranslucent

/**
 * 询问2值对话框
 */
class ConfirmDialogYesNo : BaseDialogFragment() {
    private val binding by viewBinding(ConfirmDialogYesNoLayoutBinding::bind)

    interface ConfirmResult {
        fun confirmNo()
        fun confirmYes()
    }

    private var confirmCallBack: ConfirmResult? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The unchecked cast throws ClassCastException when the host context does not implement
        // ConfirmResult, so only such hosts may show this dialog.
        confirmCallBack = context as ConfirmResult
    }

    companion object {
        /**
         * The button labels default to 确定 and 取消. The keys written here must match the ones read
         * in onFragmentCreated.
         */
        fun newInstance(
            confirmTitle: String,
            confirmContentStr: String,
            confirmYesStr: String = "确定",
            confirmNoStr: String = "取消",
        ): ConfirmDialogYesNo {
            return ConfirmDialogYesNo().apply {
                arguments = Bundle().apply {
                    putString("confirmTitle", confirmTitle)
                    putString("confirmContentStr", confirmContentStr)
                    putString("confirmYesStr", confirmYesStr)
                    putString("confirmNoStr", confirmNoStr)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.confirm_dialog_yes_no_layout, container)
    }

    override fun onStart() {
        super.onStart()
        setDialogFragmentTranslucent(dialog)
    }

    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        binding.run {
            FakeBoldSpan.setText(tvTitle, arguments?.getString("confirmTitle"))
            var confirmContentStr = arguments?.getString("confirmContentStr")
            tvContent.text = confirmContentStr
            // A null or empty body hides the content view, leaving only the title and the buttons.
            if (confirmContentStr.isNullOrEmpty()) {
                binding.tvContent.visibility = View.GONE
            }

            tvCancel.text = arguments?.getString("confirmNoStr")
            tvOk.text = arguments?.getString("confirmYesStr")

            binding.tvCancel.setOnClickListener {
                dismiss()
                confirmCallBack?.confirmNo()
            }
            binding.tvOk.setOnClickListener {
                dismiss()
                confirmCallBack?.confirmYes()
            }
        }
    }


    /**
     * A dismiss() from the buttons does not come through here, so each way of closing reports only
     * one answer.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        confirmCallBack?.confirmNo()
    }
}
