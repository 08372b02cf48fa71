/*
 * Robolectric tests for the category screen and the chapter-list screen against the local
 * TestServer. Each screen is opened through ARouterUtil the way the app routes to it. The intent
 * that gets started is read back from the shadow application and built into a real activity, and
 * the test waits for the screen's progress view before it reads adapter data. Reading
 * nextStartedActivity takes that intent, so each click must be followed by exactly one such read,
 * in order.
 */
package io.legado.app

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.ui.book.read.pure.PureReadBookActivity
import io.legado.app.xnovel.core.utils.ARouterUtil
import io.legado.app.xnovel.work.api.resp.CategoryItem
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.manager.SpBookStatusManager
import io.legado.app.xnovel.work.model.SpBookStatus
import io.legado.app.xnovel.work.ui.activitys.CategoryActivity
import io.legado.app.xnovel.work.ui.activitys.ChapterListActivity
import io.legado.app.xnovel.work.utils.JsoupUtil
import io.legado.app.xnovel.work.utils.MyGson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CategoryChapterTest {

    /**
     * Set before each test; used to build a scrape URL for a source the host has no page for.
     */
    private lateinit var baseUrl: String

    @Before
    fun startServer() {
        baseUrl = TestServer.start()
    }

    /** Opens the route as the app does and builds the activity the started intent names. */
    @Suppress("UNCHECKED_CAST")
    private fun <A : Activity> open(path: String, bundle: Bundle): A {
        // Under Robolectric the route's start is only recorded, so the intent is read back and
        // built into an activity next.
        ARouterUtil.startActivity(path, bundle)
        return startedActivity() as A
    }

    @Suppress("UNCHECKED_CAST")
    private fun startedActivity(): Activity {
        val intent = shadowOf(App.application).nextStartedActivity
        // Builds whatever class the intent names; because of the unchecked cast, a wrong class
        // shows up only where the result is used.
        val clazz = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(clazz, intent).setup().get()
    }

    private fun category(item: CategoryItem, type: App.AppBookType): CategoryActivity {
        val bundle = Bundle().apply {
            putString("CategoryItemJson", MyGson.gson.toJson(item))
            putString("bookTYpe", type.name)
        }
        val activity = open<CategoryActivity>("/activity/CategoryActivity", bundle)
        // This screen marks its first load as done with INVISIBLE, not GONE.
        assertTrue(idleMainUntil { activity.binding.progressBar2.visibility == View.INVISIBLE })
        return activity
    }

    private fun CategoryActivity.names() = listAdapter.data.map { it.getName() }.toSet()

    private fun chapters(book: NovelBook): ChapterListActivity {
        val bundle = Bundle().apply { putSerializable("convertBook", ConvertBook(book)) }
        val activity = open<ChapterListActivity>("/activity/ChapterListActivity", bundle)
        // The chapter screen hides its spinner with GONE instead.
        assertTrue(idleMainUntil { activity.binding.loadingProgress.visibility == View.GONE })
        return activity
    }

    private fun ChapterListActivity.rows() = listAdapter.data.map { it.name to it.itemType }

    private fun ChapterListActivity.clickRow(position: Int) = binding.recyclerview.row(position).performClick()

    private fun RecyclerView.row(position: Int): View {
        // Waits until the RecyclerView has bound a holder at that position, because rows bind
        // after layout.
        assertTrue(idleMainUntil { findViewHolderForAdapterPosition(position) != null })
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Lets the answers in flight arrive. */
    private fun settle() = idleMainUntil(1500) { false }

    /**
     * Only id and name are set; every other field keeps NovelBook's defaults.
     */
    private fun novel(id: Int, name: String = "") = NovelBook().apply { this.id = id; this.name = name }

    @Test
    fun categoryListsTheRankAndARowOpensTheBook() {
        val activity = category(CategoryItem(1, "玄幻", 1), App.AppBookType.NOVEL_BOOK)
        assertEquals("玄幻", activity.binding.titleBarView.titleView.text.toString())
        // Tab 0's order on the first load.
        assertEquals(listOf("剑来星河", "星海系统", "青锋问道"), activity.listAdapter.data.map { it.getName() })

        // each tab reloads page 1 in place of the list, ranked by its key: newest, best scored, finished only
        listOf(1 to listOf("青锋问道", "剑来星河", "星海系统"), 2 to listOf("星海系统", "剑来星河", "青锋问道"), 3 to listOf("星海系统"))
            .forEach { (tab, names) ->
                (activity.binding.tabLayout.getTitleView(tab).parent.parent as View).performClick()
                // The click above hits the tab's own view, two levels above its title. Waiting for
                // this exact list shows that page 1 replaced the old rows instead of being
                // appended to them.
                assertTrue(idleMainUntil { activity.listAdapter.data.map { it.getName() } == names })
            }
        // the sex buttons choose the list: 玄幻 has no girls' book
        activity.binding.groupSex.check(R.id.sex_girl)
        // An empty list gives nothing to wait for, so settle idles for a fixed 1500 ms.
        settle()
        assertTrue(activity.listAdapter.data.isEmpty())
        activity.binding.groupSex.check(R.id.sex_boy)
        // Back to boys with the finished-only tab still selected: a single book, 星海系统.
        assertTrue(idleMainUntil { activity.listAdapter.data.size == 1 })

        val row = activity.binding.recyclerview.row(0)
        val book = activity.listAdapter.data[0]
        assertEquals(book.getName(), row.findViewById<TextView>(R.id.tv_name).text.toString())
        // The click goes through GotoUtil.startBookIntroduceActivity, which passes the id and the
        // type's enum name as extras.
        row.performClick()
        val intent = shadowOf(App.application).nextStartedActivity
        assertEquals(book.getId(), intent.getIntExtra("bookId", 0))
        assertEquals(App.AppBookType.NOVEL_BOOK.name, intent.getStringExtra("argumentBookType"))
    }

    @Test
    fun comicAndTagCategoriesUseTheirOwnEndpoints() {
        // Each pairing of book type and the item's third value returns its own book set, which
        // shows that each request reaches a different endpoint.
        assertEquals(setOf("猫的冒险"), category(CategoryItem(21, "冒险", 1), App.AppBookType.COMIC_BOOK).names())
        assertEquals(setOf("猫的冒险", "星星恋曲"), category(CategoryItem(31, "搞笑", 2), App.AppBookType.COMIC_BOOK).names())
        assertEquals(setOf("都市猫咖", "星海系统"), category(CategoryItem(12, "系统", 2), App.AppBookType.NOVEL_BOOK).names())
    }

    @Test
    fun loadMoreStopsAtTheLastPageAndAnEmptyFirstPageShowsTheEmptyView() {
        val activity = category(CategoryItem(1, "玄幻", 1), App.AppBookType.NOVEL_BOOK)
        // Reflection reads the layout's private listener so load-more can be triggered without
        // scrolling.
        val listener = SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener").apply { isAccessible = true }
        val loadMore = listener.get(activity.binding.smartRefreshLayout) as OnLoadMoreListener
        loadMore.onLoadMore(activity.binding.smartRefreshLayout)
        settle()
        // With a single page on the server, load-more leaves pageIndex at 1 and the three rows
        // unchanged.
        assertEquals(1, activity.pageIndex)
        assertEquals(3, activity.listAdapter.data.size)
        // a sex or tab switch starts again at page 1
        activity.totalPage = 3
        loadMore.onLoadMore(activity.binding.smartRefreshLayout)
        assertEquals(2, activity.pageIndex)
        activity.binding.groupSex.check(R.id.sex_girl)
        assertEquals(1, activity.pageIndex)

        // The server has no books for category 99.
        val empty = category(CategoryItem(99, "无", 1), App.AppBookType.NOVEL_BOOK)
        assertTrue(empty.listAdapter.data.isEmpty())
        settle()
        // After settling, the adapter's empty view is the list's only child.
        assertSame(empty.listAdapter.emptyView, empty.binding.recyclerview.getChildAt(0))
    }

    @Test
    fun chapterListOfTheMainSourceOpensTheReaderAtTheClickedChapter() {
        val activity = chapters(novel(1, "剑来星河"))
        assertEquals(
            listOf("第一卷 初入" to 1, "第一章 下山" to 0, "第二章 星河" to 0, "第二卷 远行" to 1, "第三章 归来" to 0),
            activity.rows()
        )
        // the menu button jumps to the end, then back to the top
        val menu = activity.binding.titleBarView.rightMenu
        menu.performClick()
        // The first click jumps to the end and shows the up icon; the second click restores the
        // down icon.
        assertEquals(R.mipmap.novel_menu_up, shadowOf(menu.drawable).createdFromResId)
        menu.performClick()
        assertEquals(R.mipmap.novel_menu_down, shadowOf(menu.drawable).createdFromResId)

        // Row 3 is 第二卷 远行. A volume row starts nothing, so the next started intent comes from row
        // 2.
        activity.clickRow(3) // a volume row opens nothing
        activity.clickRow(2)
        // Reading from the main source stores source_id 0 in the book's status.
        assertEquals(0, SpBookStatusManager.getCurrentBookStatus(1).source_id)
        val reader = startedActivity() as PureReadBookActivity
        assertEquals(1, reader.book_id)
        // Row 2, 第二章 星河, is chapter 1002, and its list position counts the volume row before it.
        assertEquals(1002, reader.intent.getIntExtra("chapter_id", 0))
        assertEquals(2, reader.intent.getIntExtra("chapter_list_position", 0))
        assertEquals("剑来星河", reader.binding.tvBookName.text.toString())
        assertTrue(idleMainUntil { reader.binding.tvChapterName.text.toString() == "第二章 星河" })
    }

    @Test
    fun otherSourcesAreScrapedOrReadThroughTheirInternalBook() {
        // A stored status with source 2 sends the screen to scrape that source's page. Only
        // chapter links come back, so there are no volume rows.
        SpBookStatusManager.insert(SpBookStatus(MyGson.gson.toJson(novel(1)), 2, "外站书源", 0))
        val scraped = chapters(novel(1, "剑来星河"))
        assertEquals(listOf("第一章 下山", "第二章 星河", "第三章 归来"), scraped.rows().map { it.first })
        scraped.clickRow(0)
        assertEquals(2, SpBookStatusManager.getCurrentBookStatus(1).source_id)
        // JsoupUtil takes the last number in each link as the chapter id, which gives 1001 for the
        // first row.
        assertEquals(1001, shadowOf(App.application).nextStartedActivity.getIntExtra("chapter_id", 0))

        // Source 3 reads through an internal book: a 正文 row comes first, then that book's own
        // chapters.
        SpBookStatusManager.insert(SpBookStatus(MyGson.gson.toJson(novel(1)), 3, "合作书源", 0))
        val internal = chapters(novel(1, "剑来星河"))
        assertEquals(listOf("正文", "第一章 觉醒", "第二章 升级", "第三章 终章"), internal.rows().map { it.first })
        internal.clickRow(2)
        val reader = startedActivity() as PureReadBookActivity
        assertTrue(idleMainUntil { reader.binding.tvChapterName.text.toString() == "第二章 升级" })
        // the main source keeps a stored internal book
        SpBookStatusManager.insert(SpBookStatus(MyGson.gson.toJson(novel(1)), 0, "主站", 3))
        assertEquals(listOf("正文", "第一章 觉醒", "第二章 升级", "第三章 终章"), chapters(novel(1, "剑来星河")).rows().map { it.first })

        // a page that can't be scraped answers through failure (the screen then reads the database)
        var failed = false
        // Source 9 has no page on the host, so the fetch fails and failure runs on the main
        // thread. success throws so that calling it would fail the test.
        JsoupUtil.jsoupChapterList("$baseUrl/source/9/book/1.html", 9, { throw AssertionError("no page") }, { failed = true })
        assertTrue(idleMainUntil { failed })
    }

    @Test
    fun aLocalFileIsReadFromTheDatabaseAndAFailedListFallsBackToIt() {
        val file = File.createTempFile("book", ".txt").apply {
            // One volume line, two chapter lines and two body lines; the body lines do not become
            // rows.
            writeText("第一卷 开端\n第一章 起\n他出门了。\n第二章 承\n又回来了。\n")
        }
        // The Book row is keyed by the file path, which the screen uses to read the chapters from
        // the database.
        appDb.bookDao.insert(Book(file.path, "本地书"))
        val book = novel(0, "本地书").apply { is_local_file = true; local_file_url = file.path }
        val activity = chapters(book)
        // 第一卷 becomes a volume row (1) and each 第…章 line a chapter row (0).
        assertEquals(listOf("第一卷 开端" to 1, "第一章 起" to 0, "第二章 承" to 0), activity.rows())
        activity.clickRow(2)
        val reader = startedActivity() as PureReadBookActivity
        assertTrue(idleMainUntil { reader.binding.tvChapterName.text.toString() == "第二章 承" })

        // a book the server doesn't know: its chapter list fails and the database's (none) is shown
        appDb.bookDao.insert(Book("404", "无"))
        val missing = chapters(novel(404))
        // The list stays visible but holds no rows.
        assertEquals(View.VISIBLE, missing.binding.recyclerview.visibility)
        assertTrue(missing.listAdapter.data.isEmpty())
        // one that the database lacks too: the spinner goes and a toast says so
        chapters(novel(405))
        assertTrue(idleMainUntil { ShadowToast.getTextOfLatestToast() == "无法取得章节列表" })
    }
}
