/*
 * Shows a bottom-sheet filter menu with five filter buttons and reports the picked SjFilterMode to
 * its host. The current mode arrives in the fragment arguments and is read in onFragmentCreated
 * before initView, so the matching button starts selected. Tapping a filter button notifies the
 * host's CallBack and closes the dialog; tapping the cancel button or the area outside the panel
 * only closes it.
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
import io.legado.app.base.XSDialogFragment
import io.legado.app.databinding.DialogSjFilterBinding
import io.legado.app.utils.viewbindingdelegate.viewBindingFragment
import io.legado.app.xnovel.work.bean.SjFilterMode

class SjFilterDialog : XSDialogFragment() {

    private val binding: DialogSjFilterBinding by viewBindingFragment()

    private var callBack: CallBack? = null

    private var sjFilterMode = SjFilterMode.ALL

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a CallBack leaves callBack null through the swallowed cast failure,
        // so picks are silently dropped.
        runCatching {
            callBack = if (parentFragment == null) {
                context as CallBack
            } else {
                parentFragment as CallBack
            }
        }
    }

    override fun getWindowAnimations(): Int? {
        return R.style.BottomToTopAnim
    }

    override fun getShowStatus(): Int? {
        return 3
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val window: Window? = dialog?.getWindow()
        if (window != null) {
            ImmersionBar.with(this).statusBarDarkFont(false).navigationBarDarkIcon(false).init()
        }
        return inflater.inflate(R.layout.dialog_sj_filter, container)
    }

    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        runCatching {
            // Must run before initView, which uses sjFilterMode to mark the selected button; a
            // missing or wrong argument keeps the ALL default.
            sjFilterMode = requireArguments().get(SjFilterMode::class.simpleName) as SjFilterMode
        }
        initView()
    }

    private fun initView() {
        val btnFilterAll = binding.btnFilterAll
        // Each button is selected only when its mode equals sjFilterMode, so at most one shows as
        // selected.
        btnFilterAll.isSelected = sjFilterMode == SjFilterMode.ALL
        btnFilterAll.setOnClickListener {
            onFilterSelect(SjFilterMode.ALL)
            dismiss()
        }
        val btnFilterUnread = binding.btnFilterUnread
        btnFilterUnread.isSelected = sjFilterMode == SjFilterMode.Unread
        btnFilterUnread.setOnClickListener {
            onFilterSelect(SjFilterMode.Unread)
            dismiss()
        }
        val btnFilterUpdate = binding.btnFilterUpdate
        btnFilterUpdate.isSelected = sjFilterMode == SjFilterMode.Update
        btnFilterUpdate.setOnClickListener {
            onFilterSelect(SjFilterMode.Update)
            dismiss()
        }
        val btnFilterFinish = binding.btnFilterFinish
        btnFilterFinish.isSelected = sjFilterMode == SjFilterMode.Finish
        btnFilterFinish.setOnClickListener {
            onFilterSelect(SjFilterMode.Finish)
            dismiss()
        }
        val btnFilterReading = binding.btnFilterReading
        btnFilterReading.isSelected = sjFilterMode == SjFilterMode.Reading
        btnFilterReading.setOnClickListener {
            onFilterSelect(SjFilterMode.Reading)
            dismiss()
        }
        // The root fills the area around the panel, so a tap outside the panel closes the dialog.
        binding.root.setOnClickListener {
            dismiss()
        }
        binding.tvCancel.setOnClickListener {
            dismiss()
        }
        binding.rlAll.setOnClickListener {
            // consume clicks on the panel so they don't reach the root and dismiss
        }
    }

    /**
     * Does nothing when no CallBack was found in onAttach.
     */
    private fun onFilterSelect(sjFilterMode: SjFilterMode) {
        callBack?.onSjFilterSelect(sjFilterMode)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_sj_filter
    }

    override fun isImmersionBar(): Boolean {
        return true
    }

    interface CallBack {
        fun onSjFilterSelect(mode: SjFilterMode)
    }
}
