/*
 * The comic shelf built on SjBaseFragment, with each row reading comic_info. After every list swap
 * it starts a job tied to the view's lifetime, with one task per book row. A click opens the
 * reader when the comic has a chosen source; otherwise it asks the parent fragment to pick one.
 * Shelf changes, deletes and cache clearing go through the InitEventObserver and BookSettingClick
 * helpers.
 */
package io.legado.app.xnovel.work.ui.fragments.sj

import androidx.lifecycle.lifecycleScope
import io.legado.app.App
import io.legado.app.databinding.NvFragmentSjComicBinding
import io.legado.app.xnovel.work.api.resp.ComicBook
import io.legado.app.xnovel.work.api.resp.SJBeanDefault
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.manager.ComicDownloadManager
import io.legado.app.xnovel.work.manager.SjComicDataManager
import io.legado.app.xnovel.work.manager.SpBookStatusManager
import io.legado.app.xnovel.work.ui.dialogs.BookSettingEvent
import io.legado.app.xnovel.work.utils.GotoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 漫画书架; each row follows its download tasks (InitEventObserverLoadTasks).
 */
class SjComicFragment : SjBaseFragment<NvFragmentSjComicBinding>() {

    interface CallBack {
        fun onSjComicEditComplete()
        fun onSjComicSourceSelect(book: ComicBook)
    }

    /**
     * Looked up on each use; it is null when the parent does not implement CallBack, and the calls
     * are then skipped.
     */
    private val callBack get() = parentFragment as? CallBack
    /**
     * The current batch of per-row tasks; it is cancelled before each new list, so rows from the
     * old list stop being tracked.
     */
    private var progressJob: Job? = null

    override val bookType = App.AppBookType.COMIC_BOOK
    override val data = SjComicDataManager
    override val recyclerView get() = binding?.rvSjComic
    override val deleteView get() = binding?.tvDelete

    override fun initBinding() = NvFragmentSjComicBinding.inflate(layoutInflater)

    fun loadSjComicData() = loadData()

    override fun convertOf(bean: SJBeanDefault) = ConvertBook(bean.comic_info)

    override fun showList(list: List<SJBeanDefault>) {
        super.showList(list)
        progressJob?.cancel()
        // Without a view there is no view lifecycle to own the job, so nothing is started.
        if (view == null) return
        progressJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Each book row gets its own child coroutine, so one long task does not hold up the
            // rest, and cancelling progressJob cancels them all.
            list.filter { it.itemType == 0 }.forEach { launch { InitEventObserverLoadTasks(it.comic_info.id, this@SjComicFragment)() } }
        }
    }

    /**
     * Replaces the default reload and upload after pin, move and group changes.
     */
    override suspend fun refreshAfterChange() = InitEventObserverRefresh(this)()

    /** A comic with a chosen source opens in the reader; else the source drawer opens. */
    override fun onBookClick(bean: SJBeanDefault) {
        val book = bean.comic_info
        if (SpBookStatusManager.checkBookStatus(book.id)) {
            // The new-chapter flag is cleared before the reader opens.
            SjComicDataManager.clearUpdateFlag(book)
            GotoUtil.startComicReadBookActivity(book.id)
        } else callBack?.onSjComicSourceSelect(book)
    }

    override fun onSourceSelect(bean: SJBeanDefault) {
        callBack?.onSjComicSourceSelect(bean.comic_info)
    }

    override suspend fun deleteBook(bean: SJBeanDefault) {
        SjComicDataManager.delete(bean.comic_info.id)
        // The row is removed from the database first, and then the helper runs.
        InitEventObserverDelBook(bean.comic_info, this)()
    }

    override fun onBookAction(event: BookSettingEvent, bean: SJBeanDefault) {
        lifecycleScope.launch(Dispatchers.IO) {
            // CLEAR goes to BookSettingClick. DOWNLOAD, the only other event sent to this method,
            // starts a comic download.
            if (event == BookSettingEvent.CLEAR) BookSettingClick(bean, this@SjComicFragment)()
            else ComicDownloadManager.download(bean.comic_info.id)
        }
    }

    override fun onEditComplete() {
        callBack?.onSjComicEditComplete()
    }
}
