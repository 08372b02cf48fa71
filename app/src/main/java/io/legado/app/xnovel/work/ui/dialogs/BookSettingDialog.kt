/*
 * Shows a bottom sheet with a book's or comic's cover, name and latest chapter, and passes the
 * chosen action back to a host. onAttach finds the callback, then onFragmentCreated parses the
 * bean from the arguments and initView binds it. Every action goes through onClick, which
 * dismisses the dialog and then hands the event and bean to the callback. Comment, download, share
 * and clear are blocked for local files with a toast.
 */
package io.legado.app.xnovel.work.ui.dialogs

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import io.legado.app.R
import io.legado.app.base.XSDialogFragment
import io.legado.app.databinding.DialogBookSettingBinding
import io.legado.app.utils.clickWithTrigger
import io.legado.app.utils.viewbindingdelegate.viewBindingFragment
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.loader.glide.GlideImageLoader
import io.legado.app.xnovel.work.api.resp.SJBeanDefault
import io.legado.app.xnovel.work.utils.getCompleteComicIcon

/**
 * isComic picks which part of the bean fills the header: comic_info when true, book_info
 * otherwise.
 */
class BookSettingDialog(val isComic: Boolean) : XSDialogFragment() {

    private val binding by viewBindingFragment<DialogBookSettingBinding>()
    /**
     * Stays null if parsing fails, so initView binds nothing and onClick sends nothing.
     */
    private var sjBeanDefault: SJBeanDefault? = null
    private var callBack: CallBack? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A failed cast is swallowed, leaving callBack null, so buttons only dismiss.
        try {
            // The parent fragment, or else the host, must implement CallBack
            callBack = parentFragment as? CallBack ?: context as CallBack
        } catch (e: Throwable) {
        }
    }

    override fun getWindowAnimations(): Int? {
        return R.style.BottomToTopAnim
    }

    override fun getShowStatus(): Int? {
        return 3
    }

    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // The JSON is read from the key equal to the class's simple name. On a parse error the
            // dialog dismisses, but initView still runs and returns early because the bean is
            // null.
            val bean = Gson().fromJson(
                requireArguments().getString(SJBeanDefault::class.simpleName),
                SJBeanDefault::class.java
            )
            sjBeanDefault = bean
        } catch (e: Throwable) {
            dismiss()
        }
        initView()
    }

    private fun initView() {
        val sjBeanDefault = sjBeanDefault ?: return
        binding.root.setOnClickListener { dismiss() }
        binding.tvCancel.setOnClickListener { dismiss() }
        // Consume clicks on the panel so they don't reach the root and dismiss
        binding.rlAll.setOnClickListener { }
        if (isComic) {
            // Comic icons go through getCompleteComicIcon before loading; book icons load as
            // stored.
            GlideImageLoader.load(sjBeanDefault.comic_info.icon.getCompleteComicIcon(), binding.ivIcon, true)
            binding.tvName.text = sjBeanDefault.comic_info.name
            binding.tvSubTitle.text = sjBeanDefault.comic_info.last_chapter_name
        } else {
            GlideImageLoader.load(sjBeanDefault.book_info.icon, binding.ivIcon)
            binding.tvName.text = sjBeanDefault.book_info.name
            binding.tvSubTitle.text = sjBeanDefault.book_info.new_title
        }
        binding.rlInfo.clickWithTrigger {
            dismiss()
            onClick(BookSettingEvent.INFO)
        }
        // The label only reflects the current is_top value; acting on TOP is left to the callback.
        if (sjBeanDefault.is_top) {
            binding.tvTop.text = "取消置顶"
        } else {
            binding.tvTop.text = "置顶"
        }
        binding.ibTop.clickWithTrigger { onClick(BookSettingEvent.TOP) }
        binding.ibDir.clickWithTrigger { onClick(BookSettingEvent.DIR) }
        // The local-file check reads book_info even in comic mode.
        binding.ibComment.clickWithTrigger { if (isNotLocalFile()) onClick(BookSettingEvent.COMMENT) }
        binding.ibDownload.clickWithTrigger { if (isNotLocalFile()) onClick(BookSettingEvent.DOWNLOAD) }
        binding.ibShare.clickWithTrigger { if (isNotLocalFile()) onClick(BookSettingEvent.SHARE) }
        binding.ibClear.clickWithTrigger { if (isNotLocalFile()) onClick(BookSettingEvent.CLEAR) }
        binding.ibDelete.clickWithTrigger { onClick(BookSettingEvent.DELETE) }
        binding.ibMove.clickWithTrigger { onClick(BookSettingEvent.MOVE) }
    }

    fun onClick(event: BookSettingEvent) {
        dismiss()
        sjBeanDefault?.let { callBack?.onBookSettingClick(event, it) }
    }

    private fun isNotLocalFile(): Boolean {
        // A null book_info or null flag counts as not local, so the action goes ahead.
        if (sjBeanDefault?.book_info?.is_local_file != true) {
            return true
        } else {
            dismiss()
            CompatUtil.toastLocalBookFeatureBlock(requireContext())
            return false
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_book_setting
    }

    override fun isImmersionBar(): Boolean {
        return true
    }

    interface CallBack {
        fun onBookSettingClick(event: BookSettingEvent, bean: SJBeanDefault)
    }
}
