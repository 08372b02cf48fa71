/*
 * Shows a two-checkbox dialog asking which comic/novel progress to upload or download, and reports
 * the choice to its host. The direction comes from the fragment arguments, is read in onCreateView
 * and shapes the prompt text set in initView. On confirm the two checkbox states are folded into
 * one integer code and passed with the direction to the host's CallBack, then the dialog closes.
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
import io.legado.app.databinding.DialogSjCloudBinding
import io.legado.app.utils.viewbindingdelegate.viewBindingFragment
import io.legado.app.xnovel.work.ui.kts.setDialogFragmentTranslucent

class SjCloudDialog : BaseDialogFragment() {

    private val binding: DialogSjCloudBinding by viewBindingFragment()

    private var callBack: CallBack? = null

    private var sjMenuEvent = SjMenuEvent.UPLOAD

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the parent fragment, or the context when there is no parent, does not implement
        // CallBack, the cast failure is swallowed and callBack stays null, so confirming only
        // dismisses.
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
        runCatching {
            // Looked up under the key "SjMenuEvent"; a missing or wrongly typed argument is
            // swallowed and leaves the UPLOAD default.
            sjMenuEvent = requireArguments().get(SjMenuEvent::class.simpleName) as SjMenuEvent
        }
        return inflater.inflate(R.layout.dialog_sj_cloud, container)
    }

    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView() {
        // Any value other than UPLOAD or DOWNLOAD keeps the layout's own text.
        if (sjMenuEvent == SjMenuEvent.UPLOAD) {
            binding.tvContent.text = "请选择上传漫画/小说进度（可多选）"
        } else if (sjMenuEvent == SjMenuEvent.DOWNLOAD) {
            binding.tvContent.text = "请选择下载漫画/小说进度（可多选）"
        }
        binding.tvCancel.setOnClickListener {
            dismiss()
        }
        binding.tvConfirm.setOnClickListener {
            // Result code: neither box 0, comic only 1, novel only 2, both 3; e.g. both checked
            // gives 1, then 2, then 3.
            var resultType = if (binding.cbComic.isChecked) 1 else 0
            resultType = if (binding.cbNovel.isChecked) 2 else resultType
            resultType = if (binding.cbNovel.isChecked && binding.cbComic.isChecked) 3 else resultType
            callBack?.onSjCloudConfirm(sjMenuEvent, resultType)
            dismiss()
        }
    }

    interface CallBack {
        fun onSjCloudConfirm(sjMenuEvent: SjMenuEvent, resultType: Int)
    }
}
