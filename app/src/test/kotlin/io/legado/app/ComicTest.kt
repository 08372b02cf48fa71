/*
 * Robolectric tests of the comic reader and of comic download and cache against ServerStub, using
 * comic 101 with chapters 5001 and 5002. Readers are opened through GotoUtil and built from the
 * recorded intent. Each controller is kept so that tearDown can destroy any reader a test left
 * open. Helpers wait on the main Looper for bound page holders, the current chapter and the first
 * visible page. click sleeps first because clicks within 600 ms of the previous click on the same
 * view are dropped.
 */
package io.legado.app

import android.app.NotificationManager
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import io.legado.app.data.appDb
import io.legado.app.data.entities.comic.ComicReadHistory
import io.legado.app.databinding.DialogComicBookMarkBinding
import io.legado.app.xnovel.work.api.OkApiSwitch
import io.legado.app.xnovel.work.manager.ComicCacheManager
import io.legado.app.xnovel.work.manager.ComicDownloadManager
import io.legado.app.xnovel.work.ui.activitys.comic.ComicContent
import io.legado.app.xnovel.work.ui.activitys.comic.ComicContentAdapter
import io.legado.app.xnovel.work.ui.activitys.comic.ComicPageDataSource
import io.legado.app.xnovel.work.ui.activitys.comic.ComicReadActivity
import io.legado.app.xnovel.work.ui.activitys.comic.ComicRepository
import io.legado.app.xnovel.work.utils.GotoUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import xnovel.server.ServerStub
import java.util.concurrent.ExecutorService

/** The comic reader and comic download and cache, against the server stand-in (comic 101: chapters 5001, 5002). */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ComicTest {

    /** Readers opened by a test, closed after it: the activity registry outlives a test. */
    private val controllers = mutableListOf<ActivityController<ComicReadActivity>>()

    @Before
    fun setUp() {
        ServerStub.start()
    }

    @After
    fun tearDown() {
        // Skips readers that a test has already destroyed.
        controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    /** Opens the reader as GotoUtil does and waits for the first chapter's pages. */
    private fun open(chapterId: Int? = null): ActivityController<ComicReadActivity> {
        // Without a chapter, the one-argument call lets the reader choose where to start, from
        // history or the first chapter.
        if (chapterId == null) GotoUtil.startComicReadBookActivity(101) else GotoUtil.startComicReadBookActivity(101, chapterId)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val controller = Robolectric.buildActivity(ComicReadActivity::class.java, intent).setup()
        controllers += controller
        // A non-zero item count means the first chapter's pages have arrived.
        assertTrue(idleMainUntil { controller.get().contentAdapter.itemCount > 0 })
        return controller
    }

    private fun ComicReadActivity.holder(position: Int) =
        binding.rvContent.findViewHolderForAdapterPosition(position) as ComicContentAdapter.ViewHolder?

    /** The page shows its decrypted image (true) or its reload view (false). */
    private fun ComicReadActivity.imageShown(position: Int): Boolean? {
        // The wait's result is ignored; a holder that was never bound gives null below.
        idleMainUntil { holder(position)?.binding?.layoutLoading?.visibility == View.GONE }
        val binding = holder(position)?.binding ?: return null
        // Shown needs both a drawable and a hidden failure view; a damaged page file gives false.
        return binding.ivItem.drawable != null && binding.layoutLoadFail.visibility == View.GONE
    }

    private fun ComicReadActivity.nowChapter() = viewModel.getNowChapter()?.id

    /**
     * findFirstVisibleItemPosition is -1 before layout, and peek would throw then, so a failure
     * reads as null.
     */
    private fun ComicReadActivity.firstVisible() =
        runCatching { contentAdapter.peek(readerLayoutManager.findFirstVisibleItemPosition()) }.getOrNull()

    /** The reader shows the chapter's first page, or the page given. */
    private fun ComicReadActivity.shows(chapterId: Int, page: Int = 0) = idleMainUntil {
        // The view model's chapter and the first visible page must agree, so a page still showing
        // from the previous chapter does not count.
        nowChapter() == chapterId && firstVisible()?.let { it.chapterId == chapterId && it.contentIndex == page } == true
    }

    /** clickWithTrigger drops a click within 600 ms of the last one on the same view. */
    private fun click(view: View) {
        // 650 ms clears the 600 ms window; the reader then gets 200 ms to handle the click.
        Thread.sleep(650)
        view.performClick()
        idleMainUntil(200) { false }
    }

    @Test
    fun readerLoadsPagesTurnsChaptersAddsBookmarkAndShowsDanmaku() {
        val reader = open().get()
        assertEquals(5001, reader.contentAdapter.peek(0)!!.chapterId)
        assertEquals(true, reader.imageShown(0))

        click(reader.binding.layoutProgress.ivNextChapter)
        assertTrue(reader.shows(5002))
        click(reader.binding.layoutProgress.ivPrevChapter)
        assertTrue(reader.shows(5001))

        click(reader.binding.ivAddBookMark)
        val dialog = reader.supportFragmentManager.findFragmentByTag("ComicBookMark") as DialogFragment
        click(DialogComicBookMarkBinding.bind(dialog.requireView()).tvConfirm)
        assertTrue(idleMainUntil { reader.bookMarkAdapter.datas.size == 1 })
        // Both counts start at 1, so chapter 5001, page index 0, reads 第1章第1页.
        assertEquals("第1章第1页", reader.bookMarkAdapter.datas[0].title)

        // the bundled comments first, then the chapter's talks from the server
        assertTrue(idleMainUntil { reader.binding.danmuView.danmakus.any { it.text == "这只猫好可爱" } })
        assertTrue(reader.binding.danmuView.danmakus.any { it.text == "开始了" })
    }

    @Test
    fun chapterBoundsAndJumpTargetBeforeHistory() {
        val controller = open()
        val reader = controller.get()
        click(reader.binding.layoutProgress.ivPrevChapter)
        // Before the first chapter, the reader shows a toast and stays on 5001.
        assertEquals("没有章节了", ShadowToast.getTextOfLatestToast())
        assertEquals(5001, reader.nowChapter())
        click(reader.binding.layoutProgress.ivNextChapter)
        assertTrue(reader.shows(5002))
        // Cleared so the check below sees a new toast, not the earlier one.
        ShadowToast.reset()
        click(reader.binding.layoutProgress.ivNextChapter)
        assertEquals("没有章节了", ShadowToast.getTextOfLatestToast())
        // leaving the reader stores where it was
        controller.pause()
        assertTrue(idleMainUntil { appDb.comicReadHistoryDao.getById(101)?.chapterId == 5002 })
        controller.stop().destroy()
        // Destroying the reader shuts down the executor behind the history writes.
        assertTrue((reader.viewModel.readHistoryJobDispatcher.executor as ExecutorService).isShutdown)

        // the history reopens chapter 5002 at its page; a jump target wins over it
        appDb.comicReadHistoryDao.insert(ComicReadHistory(101, 5002, 1, 500202, 2))
        val again = open().get()
        assertTrue(again.shows(5002, 2))
        // An explicit chapter beats the stored history.
        assertTrue(open(5001).get().shows(5001))
    }

    /** A refresh reopens the chapter of the page in view; the repository asks for the book it is given. */
    @Test
    fun refreshKeyIsTheAnchorsChapterAndContentIsOfTheGivenBook() {
        // Builds two pages for chapter 5001 + index.
        fun chapter(index: Int) = List(2) { ComicContent(101, 5001 + index, 2, index, it, 0, false, "") }
        val pages = listOf(PagingSource.LoadResult.Page(chapter(0), null, 1), PagingSource.LoadResult.Page(chapter(1), 0, null))
        // Anchor position 3 falls in the second loaded page (items 2 and 3), whose chapter index
        // is 1, so the refresh key is 1.
        assertEquals(1, ComicPageDataSource(101, emptyList()).getRefreshKey(PagingState(pages, 3, PagingConfig(2), 0)))
        assertEquals(2, runBlocking { ComicRepository().loadComicContent(101, 5001) }.getOrThrow().info.content.size)
    }

    @Test
    fun downloadReadsOfflineThenCacheCleared() {
        // join waits until every chapter of the book has been fetched.
        runBlocking { ComicDownloadManager.download(101).join() }
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        assertEquals(1, notifications.allNotifications.size)
        val tasks = appDb.comicDownloadTaskDao.let { dao -> listOf(dao.get(101, 5001), dao.get(101, 5002)) }
        // Both chapters' tasks end with status 1.
        assertEquals(listOf(1, 1), tasks.map { it?.status })
        val pages = appDb.comicCacheFileInfoDao.getContentList(101, 5001)
        assertEquals(2, pages.size)
        assertTrue(pages.all { ComicDownloadManager.getContentFile(101, 5001, it.contentKey).exists() })

        // offline: no server; a damaged page file shows its reload view
        System.setProperty(OkApiSwitch.HOST_PROPERTY, "http://127.0.0.1:9")
        // Thirty-two zero bytes replace the second page's file, so it cannot decode.
        ComicDownloadManager.getContentFile(101, 5001, pages[1].contentKey).writeBytes(ByteArray(32))
        val controller = open()
        val reader = controller.get()
        // Every page in the snapshot comes from a local file.
        assertTrue(reader.contentAdapter.snapshot().all { it!!.isLocalFile() })
        assertEquals(true, reader.imageShown(0))
        assertEquals(false, reader.imageShown(1))
        // the last screen closed: the download notification goes
        controller.pause().stop().destroy()
        // Destroying the last open reader removes the download notification.
        assertEquals(0, notifications.allNotifications.size)

        ComicCacheManager.removeComicCache(101)
        assertFalse(ComicDownloadManager.getComicDir(101).exists())
        // Once the cache is removed, loading local content returns null.
        assertNull(runBlocking { ComicPageDataSource(101, emptyList()).loadFromLocalContent(101, 5001) })
    }
}
