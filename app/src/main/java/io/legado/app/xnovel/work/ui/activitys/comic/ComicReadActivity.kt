/*
 * Reads a comic as a RecyclerView of paged images, with a menu and panels for chapters, bookmarks
 * and danmaku. At startup it loads the chapters, then the read history, then collects the selected
 * chapter's page flow into contentAdapter. Scrolling feeds the selected chapter and the seek-bar
 * position back to ComicViewModel. The opening position travels through pendingPage: after each
 * pages update, showPendingPage scrolls once the first loaded image belongs to the wanted chapter.
 * The read history is used only on the first update, unless a jump came first. The refresh methods
 * read ComicSPUtil and apply read mode, night cover, orientation and danmaku.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.content.pm.ActivityInfo
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.legado.app.data.entities.comic.ComicBookChapterEntity
import io.legado.app.data.entities.comic.ComicBookInfoEntity
import io.legado.app.data.entities.comic.ComicBookMark
import io.legado.app.data.entities.comic.ComicReadHistory
import io.legado.app.databinding.ActivityComicReadActivityBinding
import io.legado.app.utils.clickWithTrigger
import io.legado.app.utils.toastOnUi
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.core.CoreBaseActivity
import io.legado.app.xnovel.work.manager.ComicReadMode
import io.legado.app.xnovel.work.manager.ComicSPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 漫画阅读: the images of a comic, chapter after chapter, with its menus and panels. Opened with
 * "bookId" and, to open a given chapter instead of the read history, "jumpToChapterId".
 */
class ComicReadActivity : CoreBaseActivity<ActivityComicReadActivityBinding>() {

    enum class UIStatus { None, Menu, Chapter, BookMark, Danmu }

    override val binding by viewBindingActivity(ActivityComicReadActivityBinding::inflate)
    val viewModel: ComicViewModel by viewModels()
    val bookId by lazy { intent.getIntExtra("bookId", -1) }
    val jumpToChapterId by lazy { intent.getIntExtra("jumpToChapterId", -1) }
    var hasJumpToChapter = false
    /**
     * This stays true until the first pages update or the first jump. While it is true,
     * showPendingPage aims at the read history. jumpToChapter clears it so the history cannot
     * override a chapter the user picked.
     */
    var backToHistoryWhenFirst = true
    val contentAdapter = ComicContentAdapter()
    val readerLayoutManager by lazy { ReaderLayoutManager(this) }
    val chapterLayoutManager by lazy { LinearLayoutManager(this) }
    val chapterAdapter = ChapterAdapter<ComicBookChapterEntity>()
    val bookMarkAdapter = ComicBookMarkAdapter<ComicBookMark>()
    val danmuManager = DanmakuManager()

    /** Held here: the preferences keep their listeners only weakly. */
    private val configListener by lazy { ComicConfigListenerFactory(this).invoke() }
    private val pagerSnapHelper = PagerSnapHelper()
    private var uiStatus = UIStatus.None
    private var readHistory: ComicHistoryToUI? = null

    /** The chapter and page to show once that chapter's images are the first ones loaded. */
    private var pendingPage: ComicHistoryToUI? = null
    /**
     * This is the coroutine feeding pages to contentAdapter. jumpToChapter cancels it before
     * starting the next one.
     */
    private var contentJob: Job? = null
    private val tapDetector by lazy {
        GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                setUIStatus(if (uiStatus == UIStatus.None) UIStatus.Menu else UIStatus.None)
                return true
            }
        })
    }

    /**
     * The adapters and the layout manager are wired first, so the refresh calls can then change
     * orientation, snapping and visibility on views that are already set up. The chapters load
     * last.
     */
    override fun initView() {
        viewModel.initialBookIdIfNotSet(bookId)
        viewModel.setLastRead()
        initReader()
        initPanels()
        danmuManager.initial()
        danmuManager.bindView(binding.danmuView)
        ComicSPUtil.sp.registerOnSharedPreferenceChangeListener(configListener)
        refreshReadMode()
        refreshNightMode()
        refreshOrientationType()
        refreshDanmuEnable()
        setUIStatus(UIStatus.None)
        // Every change of the selected chapter, whether from scrolling or a jump, redraws the
        // chapter list with the new highlight and asks for that chapter's danmaku.
        viewModel.selectedChapterPosition.observe(this) {
            chapterAdapter.selectedItem = it
            chapterAdapter.notifyDataSetChanged()
            viewModel.loadDanmuContent()
        }
        viewModel.danmuListLiveData.observe(this) {
            danmuManager.addDanmuList(it)
            // The list reaches the manager even when danmaku is off; only starting the playing job
            // depends on the preference.
            if (ComicSPUtil.getDanmuEnable()) danmuManager.startDanmuJobIfInactive(lifecycleScope)
        }
        viewModel.loadBookInfo().observe(this) { bindBookInfo(it) }
        lifecycleScope.launch { collectBookMarks() }
        loadChapters()
    }

    private fun initReader() = with(binding) {
        rvContent.layoutManager = readerLayoutManager
        rvContent.adapter = contentAdapter
        rvContent.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // The detector only watches the events. Returning false leaves scrolling to the
                // RecyclerView, so a drag does not toggle the menu but a tap does.
                tapDetector.onTouchEvent(e)
                return false
            }
        })
        rvContent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = onReadPositionChanged()
        })
        // This runs after each page load, so a pending position is retried until its chapter's
        // images are in the list.
        contentAdapter.addOnPagesUpdatedListener { showPendingPage() }
        tvBack.setOnClickListener { finish() }
        ivAddBookMark.clickWithTrigger(action = AddBookMarkAction(this@ComicReadActivity, binding))
        layoutProgress.ivPrevChapter.clickWithTrigger(action = ComicPrevChapterClick(this@ComicReadActivity, layoutProgress))
        layoutProgress.ivNextChapter.clickWithTrigger(action = NextChapterAction(this@ComicReadActivity, layoutProgress))
        layoutProgress.seekBar.setOnSeekBarChangeListener(ComicSeekBarScrollListener(this@ComicReadActivity))
        tvSwitchToChapterList.setOnClickListener { setUIStatus(UIStatus.Chapter) }
        tvBookMark.setOnClickListener { setUIStatus(UIStatus.BookMark) }
        tvDanmu.setOnClickListener { setUIStatus(UIStatus.Danmu) }
    }

    private fun initPanels() = with(binding) {
        chapterAdapter.convert = ChapterItemBinder(chapterAdapter, this@ComicReadActivity)
        rvChapter.layoutManager = chapterLayoutManager
        rvChapter.adapter = chapterAdapter
        tvChapterOrder.clickWithTrigger(action = ChapterOrderToggleAction(this@ComicReadActivity, tvChapterOrder))
        tvChapterToEnd.setOnClickListener(ChapterScrollToEndListener(this@ComicReadActivity))
        bookMarkAdapter.convert = BookMarkItemBinder(this@ComicReadActivity)
        rvBookMark.layoutManager = LinearLayoutManager(this@ComicReadActivity)
        rvBookMark.adapter = bookMarkAdapter
        seekBarDanmu.setOnSeekBarChangeListener(ComicDanmuSeekBarScrollListener(this@ComicReadActivity))
        // Progress first, listener after: showing the stored value stores nothing.
        sbDanmuFontSize.progress = ComicSPUtil.danmuFontSizeLevel
        sbDanmuFontSize.setOnSeekBarChangeListener(DanmuFontSizeSeekBarListener())
        sbDanmuTransparency.progress = ComicSPUtil.danmuTransparencyLevel
        sbDanmuTransparency.setOnSeekBarChangeListener(DanmuTransparencySeekBarListener())
        sbDanmuMaxLines.progress = ComicSPUtil.danmuMaxLines
        sbDanmuMaxLines.setOnSeekBarChangeListener(DanmuMaxLinesSeekBarListener())
        sbDanmuSpeed.progress = ComicSPUtil.danmuSpeed
        sbDanmuSpeed.setOnSeekBarChangeListener(DanmuSpeedSeekBarListener())
        tvSendDanmu.clickWithTrigger(action = DanmuSendClick(this@ComicReadActivity))
    }

    private fun bindBookInfo(bookInfo: ComicBookInfoEntity) = with(binding) {
        tvTitle.text = bookInfo.bookName
        layoutBookInfo.clickWithTrigger(action = BookIntroduceClick(this@ComicReadActivity, bookInfo))
        tvReadError.clickWithTrigger(action = ReadErrorDialogClick(this@ComicReadActivity, bookInfo))
    }

    /**
     * Chapters first (server, else those stored), then the read history, then the pages.
     */
    private fun loadChapters() {
        lifecycleScope.launch {
            // A failed chapter load becomes null here. That shows a toast and stops, so neither
            // the history nor any pages are loaded.
            val chapters = withContext(Dispatchers.IO) { viewModel.refreshChapterListIfNotExist() }.getOrNull()
            if (chapters == null) {
                toastOnUi("章节加载失败")
                return@launch
            }
            // Each history value is stored for showPendingPage, and it starts applyChapterList in
            // a new coroutine held in contentJob.
            viewModel.loadReadHistory().observe(this@ComicReadActivity) { history ->
                readHistory = history
                contentJob = lifecycleScope.launch { applyChapterList(chapters, history) }
            }
        }
    }

    /**
     * Suspends while the pages of the selected chapter's pager are shown.
     */
    suspend fun submitContentPagerFlow() {
        // collectLatest cancels the previous submission when the flow emits again. A null flow
        // returns at once.
        viewModel.getContentPagerFlow()?.collectLatest { submitContentData(it) }
    }

    fun jumpToChapter(chapterId: Int, pageIndex: Int = 0) {
        // This is cleared first so the next pages update does not replace the jump target with the
        // read history.
        backToHistoryWhenFirst = false
        viewModel.setSelectedByChapterId(chapterId)
        // Example: a bookmark at chapter 12, page 5 gives (12, -1, 0, 5). showPendingPage reads
        // only the chapter id and the page index.
        pendingPage = ComicHistoryToUI(chapterId, -1, 0, pageIndex)
        contentJob?.cancel()
        contentJob = lifecycleScope.launch { awaitContentPagerFlow() }
    }

    private fun showPendingPage() {
        if (backToHistoryWhenFirst) {
            backToHistoryWhenFirst = false
            pendingPage = readHistory
        }
        val page = pendingPage ?: return
        // pageIndex is used as an adapter position, which points at that page only while the list
        // starts with its chapter. Otherwise pendingPage is kept for the next update. Example:
        // history at chapter 7, page 3, with the list starting at chapter 7, scrolls to position
        // 3.
        if (contentAdapter.snapshot().firstOrNull()?.chapterId != page.chapterId) return
        pendingPage = null
        readerLayoutManager.scrollToPositionWithOffset(page.pageIndex, 0)
    }

    private fun firstVisibleContent() =
        runCatching { contentAdapter.peek(readerLayoutManager.findFirstVisibleItemPosition()) }.getOrNull()

    /** The chapter on screen becomes the selected one; the seek bars show its page. */
    private fun onReadPositionChanged() {
        val content = firstVisibleContent() ?: return
        // Only a real change is written, so scrolling within one chapter does not redraw the
        // chapter list or reload danmaku.
        if (content.chapterIndex != viewModel.selectedChapterPosition.value) {
            viewModel.setSelected(content.chapterIndex)
        }
        listOf(binding.layoutProgress.seekBar, binding.seekBarDanmu).forEach {
            // Example: image 5 of a 20-image chapter has contentIndex 4, so both seek bars get max
            // 19 and progress 4.
            it.max = content.totalSize - 1
            it.progress = content.contentIndex
        }
    }

    fun setUIStatus(status: UIStatus) = with(binding) {
        uiStatus = status
        layoutTop.isVisible = status == UIStatus.Menu
        layoutBottom.isVisible = status == UIStatus.Menu
        layoutChapter.isVisible = status == UIStatus.Chapter
        layoutBookMark.isVisible = status == UIStatus.BookMark
        layoutDanmu.isVisible = status == UIStatus.Danmu
    }

    /** A black cover: dimmer at a lower brightness level, and more again at night. */
    fun refreshNightMode() {
        val level = ComicSPUtil.getReaderBrightnessLevel() / 100f
        // Example: level 80 gives alpha 1 − 0.8 = 0.2 by day and 1 − 0.32 = 0.68 at night. Level
        // 100 by day gives alpha 0, so there is no cover.
        binding.vNightCover.alpha = 1 - level * (if (ComicSPUtil.getNightMode()) 0.4f else 1f)
    }

    fun refreshDanmuEnable() {
        binding.danmuView.isVisible = ComicSPUtil.getDanmuEnable()
        if (ComicSPUtil.getDanmuEnable()) {
            danmuManager.startDanmuJobIfInactive(lifecycleScope)
        } else {
            danmuManager.stopDanmuJob()
        }
    }

    fun refreshReadMode() {
        val scroll = ComicSPUtil.getReadMode() == ComicReadMode.Scroll
        readerLayoutManager.orientation = if (scroll) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
        // Scroll mode reads vertically with free scrolling. Paged mode turns horizontal and
        // attaches the snap helper so swipes settle on one image; passing null detaches it.
        pagerSnapHelper.attachToRecyclerView(if (scroll) null else binding.rvContent)
        contentAdapter.notifyReadModeChanged()
    }

    fun refreshOrientationType() {
        // A stored value of 1 means landscape; any other value gives portrait.
        requestedOrientation = if (ComicSPUtil.getOrientationType() == 1) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onPause() {
        super.onPause()
        // The first visible image is saved as the read history on every pause. With no image on
        // screen, nothing is saved.
        val content = firstVisibleContent() ?: return
        viewModel.saveReadHistory(
            ComicReadHistory(bookId, content.chapterId, content.chapterIndex, content.contentId, content.contentIndex)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initView.
        ComicSPUtil.sp.unregisterOnSharedPreferenceChangeListener(configListener)
        danmuManager.release()
    }
}
