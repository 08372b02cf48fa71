/*
 * The novel shelf built on SjBaseFragment, with each row reading book_info. Local files open
 * straight in the reader and show their actions from 更多. An online book opens only once it has a
 * chosen source; otherwise the parent fragment is asked to pick one. Deleting a book reloads the
 * list and starts the automatic upload.
 */
package io.legado.app.xnovel.work.ui.fragments.sj

import io.legado.app.App
import io.legado.app.databinding.NvFragmentSjNovelBinding
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.api.resp.SJBeanDefault
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.manager.SjNovelDataManager
import io.legado.app.xnovel.work.manager.SpBookStatusManager
import io.legado.app.xnovel.work.ui.dialogs.BookSettingEvent
import io.legado.app.xnovel.work.utils.GotoUtil

/**
 * 小说书架
 */
class SjNovelFragment : SjBaseFragment<NvFragmentSjNovelBinding>() {

    interface CallBack {
        fun onSjNovelEditComplete()
        fun onSjNovelSourceSelect(book: NovelBook)
    }

    /**
     * It is null when the parent does not implement CallBack, and the calls are then skipped.
     */
    private val callBack get() = parentFragment as? CallBack

    override val bookType = App.AppBookType.NOVEL_BOOK
    override val data = SjNovelDataManager
    override val recyclerView get() = binding?.rvSjNovel
    override val deleteView get() = binding?.tvDelete

    override fun initBinding() = NvFragmentSjNovelBinding.inflate(layoutInflater)

    fun loadSjNovelData() = loadData()

    override fun convertOf(bean: SJBeanDefault) = ConvertBook(bean.book_info)

    /** A book with a chosen source (or a local file) opens in the reader; else the source drawer opens. */
    override fun onBookClick(bean: SJBeanDefault) {
        val book = bean.book_info
        // A local file skips the source check.
        if (book.is_local_file || SpBookStatusManager.checkBookStatus(book.id)) {
            // The new-chapter flag is cleared before the reader opens.
            SjNovelDataManager.clearUpdateFlag(book)
            GotoUtil.startPureReadBookActivity(book, -1, -1)
        } else callBack?.onSjNovelSourceSelect(book)
    }

    /** A local file has no sources: its 更多 opens the book's actions. */
    override fun onSourceSelect(bean: SJBeanDefault) {
        if (bean.book_info.is_local_file) showBookSetting(bean) else callBack?.onSjNovelSourceSelect(bean.book_info)
    }

    override suspend fun deleteBook(bean: SJBeanDefault) {
        // Called on IO by the base class; the refresh after it shows the new list and uploads the
        // shelf.
        SjNovelDataManager.delete(bean.book_info)
        refreshAdapterAndSyncUpload()
    }

    /** Novels have no download or per-book cache here. */
    override fun onBookAction(event: BookSettingEvent, bean: SJBeanDefault) = CompatUtil.toastDeveloper(requireActivity())

    /**
     * Tells the parent that edit mode ended because selected books were deleted.
     */
    override fun onEditComplete() {
        callBack?.onSjNovelEditComplete()
    }
}
