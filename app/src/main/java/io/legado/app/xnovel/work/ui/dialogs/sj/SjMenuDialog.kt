/*
 * A bottom sheet offering edit, upload and download for the shelf. Each pick closes the sheet and
 * then reports the event to the parent fragment or, if there is none, to the host context.
 */
package io.legado.app.xnovel.work.ui.dialogs.sj

import android.content.Context
import android.os.Bundle
import android.view.View
import io.legado.app.R
import io.legado.app.base.XSDialogFragment
import io.legado.app.databinding.DialogSjMenuBinding
import io.legado.app.utils.viewbindingdelegate.viewBindingFragment

/**
 * 书架菜单: 编辑、上传书架、下载书架
 */
class SjMenuDialog : XSDialogFragment() {

    private val binding: DialogSjMenuBinding by viewBindingFragment()

    private var callBack: CallBack? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Because the cast is wrapped in runCatching, a host that does not implement CallBack
        // leaves callBack null, and picks are then dropped without any error.
        runCatching { callBack = (parentFragment ?: context) as CallBack }
    }

    override fun getLayout(): Int = R.layout.dialog_sj_menu

    override fun getWindowAnimations(): Int? = R.style.BottomToTopAnim

    override fun getShowStatus(): Int? = 3

    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        // A tap on the root area outside the menu closes the sheet without sending an event.
        binding.root.setOnClickListener { dismiss() }
        binding.tvCancel.setOnClickListener { dismiss() }
        binding.tvEdit.setOnClickListener { onClick(SjMenuEvent.EDIT) }
        binding.tvUpload.setOnClickListener { onClick(SjMenuEvent.UPLOAD) }
        binding.tvDownload.setOnClickListener { onClick(SjMenuEvent.DOWNLOAD) }
    }

    private fun onClick(event: SjMenuEvent) {
        // Dismissed first, then reported, so the handler runs after the sheet has started closing.
        dismiss()
        callBack?.onSjMenuEventClick(event)
    }

    interface CallBack {
        fun onSjMenuEventClick(event: SjMenuEvent)
    }
}
