/*
 * Drives the launcher's bookshelf tab under Robolectric: each test seeds novel and comic shelf
 * rows in the local database, builds NovelMainActivity against ServerStub, and then clicks through
 * the shelf, its menus, dialogs and source drawer. Results are checked through the visible row
 * names, the intents of started activities, toasts and the stored tables. The seeding helpers
 * (novel, comic, opened) have to run before launch(), because the shelves only read the database
 * when they load or when login() changes the user. The UI helpers are built on idleMainUntil,
 * which runs the main looper until a condition holds, so one helper's wait usually covers the next
 * helper's preconditions.
 */
package io.legado.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lzy.okgo.OkGo
import io.legado.app.data.appDb
import io.legado.app.data.entities.comic.ComicBookShelfEntity
import io.legado.app.data.utils.BookCaseUtils
import io.legado.app.ui.book.read.pure.PureReadBookActivity
import io.legado.app.utils.EntityExtensions
import io.legado.app.xnovel.work.NovelMainActivity
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.OkApiSwitch
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.api.resp.RespUser
import io.legado.app.xnovel.work.api.resp.SJBeanDefault
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.bean.SjFilterMode
import io.legado.app.xnovel.work.dbtables.LocalNovelBook
import io.legado.app.xnovel.work.dbtables.TBNovelBookUtil
import io.legado.app.xnovel.work.manager.ComicDownloadManager
import io.legado.app.xnovel.work.manager.SjComicDataManager
import io.legado.app.xnovel.work.manager.SjNovelDataManager
import io.legado.app.xnovel.work.manager.SpBookStatusManager
import io.legado.app.xnovel.work.manager.UserCenterManager
import io.legado.app.xnovel.work.model.SpBookStatus
import io.legado.app.xnovel.work.ui.activitys.BookCommentActivity
import io.legado.app.xnovel.work.ui.activitys.BookIntroduceActivity
import io.legado.app.xnovel.work.ui.activitys.ChapterListActivity
import io.legado.app.xnovel.work.ui.activitys.ComicBookChapterListActivity
import io.legado.app.xnovel.work.ui.activitys.SearchActivity
import io.legado.app.xnovel.work.ui.activitys.comic.ComicReadActivity
import io.legado.app.xnovel.work.ui.dialogs.BookSettingDialog
import io.legado.app.xnovel.work.ui.fragments.NavTabSignFragment
import io.legado.app.xnovel.work.ui.fragments.NavTabSjFragment
import io.legado.app.xnovel.work.ui.fragments.sj.SjBaseFragment
import io.legado.app.xnovel.work.ui.fragments.sj.SjComicFragment
import io.legado.app.xnovel.work.ui.fragments.sj.SjNovelFragment
import io.legado.app.xnovel.work.utils.MyGson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import xnovel.server.ServerStub

/** The bookshelf as the launcher shows it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ShelfTest {
    private lateinit var activity: NovelMainActivity
    private lateinit var sj: NavTabSjFragment
    /**
     * Read again on each access; the !! throws once the fragment's view is gone.
     */
    private val sjBinding get() = sj.binding!!
    /**
     * Each access searches the child fragments again, so this is only valid after launch() has
     * found two of them.
     */
    private val novels get() = shelf<SjNovelFragment>()
    private val comics get() = shelf<SjComicFragment>()

    @Before
    fun setUp() {
        // Runs before anything else so that the OkApi calls made by the seeding helpers and by the
        // activity reach a running ServerStub.
        ServerStub.start()
        // The listener list is a shared object, so a listener added during an earlier test would
        // otherwise still be called by login() here.
        UserCenterManager.listeners.clear()
        // Filter modes are global state, and filterModesApplyToTheShownShelf changes them, so each
        // test starts from ALL on both shelves.
        SjNovelDataManager.sjFilterMode = SjFilterMode.ALL
        SjComicDataManager.sjFilterMode = SjFilterMode.ALL
    }

    // Shelf rows in the order given (update_time descending).
    private fun novel(id: Int, edit: NovelBook.() -> Unit = {}) = runBlocking {
        // Takes the server's own copy of the book, then lets the edit lambda change fields, such
        // as the update flag or mtime, before it is stored.
        val book = OkApi.book_info(id).getOrThrow().book.apply(edit)
        // A negative id as update_time makes lower ids sort first under the descending order: book
        // 1 gets -1 and book 2 gets -2, so book 1 is listed first.
        TBNovelBookUtil.add(LocalNovelBook(id, book_json = MyGson.gson.toJson(book), update_time = -id.toLong()))
    }

    /**
     * lastRead is stored as the shelf row's last read chapter; with a nonzero value the unread
     * filter drops the comic, as comic 101 with 5001 shows in the filter test.
     */
    private fun comic(id: Int, lastRead: Int = 0) = runBlocking {
        val book = OkApi.comicBookInfo(id).getOrThrow().book
        BookCaseUtils.addComicBookInfo(EntityExtensions.comicBookToComicBookInfoEntity(book))
        BookCaseUtils.addComicBookShelf(ComicBookShelfEntity(id, lastReadChapterId = lastRead, updateTime = -id.toLong()))
    }

    /**
     * An SpBookStatus row is what marks a novel as opened: in the filter test, books 1 and 3 get
     * one and the unread filter keeps only book 2.
     */
    private fun opened(id: Int) = SpBookStatusManager.insert(SpBookStatus("{\"id\":$id}", 0, "主站", 0))

    private fun login() {
        // The name includes nanoTime, so every call signs in a user who has not been seen before,
        // and a second call in a test counts as a change of user.
        val body = OkGo.post<String>(OkApiSwitch.host + "/api/user-login")
            .params("name", "书架${System.nanoTime()}").params("password", "1").execute().body()!!.string()
        // setUser is what the shelves react to; in the first test, a second login reloads both
        // shelves with the rows added since launch.
        UserCenterManager.setUser(OkApi.parseAnswer(body, RespUser::class.java))
    }

    private fun launch() {
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached.
        activity = Robolectric.buildActivity(NovelMainActivity::class.java).setup().get()
        sj = activity.supportFragmentManager.fragments.filterIsInstance<NavTabSjFragment>().first()
        // Two child fragments means both the novel and the comic shelves exist; the novel shelf's
        // binding must also be set before rows can be read.
        assertTrue(idleMainUntil { sj.childFragmentManager.fragments.size == 2 && novels.binding != null })
    }

    private inline fun <reified T : SjBaseFragment<*>> shelf() = sj.childFragmentManager.fragments.filterIsInstance<T>().first()

    /**
     * Rows of itemType 1 are group headers, shown as "[name]" so that an expected list shows where
     * a group sits among the books; other rows use the name from convertOf.
     */
    private fun names(f: SjBaseFragment<*>) =
        f.adapter.data.map { if (it.itemType == 1) "[${it.group_name}]" else f.convertOf(it).getName() }

    /**
     * The failure message holds the last rows seen; with no names given, the assertion waits for
     * an empty shelf.
     */
    private fun waitNames(f: SjBaseFragment<*>, vararg expected: String) =
        assertTrue("rows ${names(f)}", idleMainUntil { names(f) == expected.toList() })

    private fun row(f: SjBaseFragment<*>, name: String): View {
        val rv = f.recyclerView!!
        // If the name is absent, indexOf gives -1, no holder is ever found and the assertion
        // fails; the index is computed again after the wait because rows may have moved.
        assertTrue(idleMainUntil { rv.findViewHolderForAdapterPosition(names(f).indexOf(name)) != null })
        return rv.findViewHolderForAdapterPosition(names(f).indexOf(name))!!.itemView
    }

    /** clickWithTrigger drops a second click within 600 ms. */
    private fun tap(view: View) {
        // The pause comes before the click, so a tap right after any earlier click on the same
        // view still gets through.
        Thread.sleep(650)
        view.performClick()
    }

    /** Clicks [ids] in the dialog shown under [tag], then waits until it has closed. */
    private fun pick(fm: FragmentManager, tag: String, vararg ids: Int) {
        // Waiting for the dialog's view, and not only for the fragment, ensures that the ids below
        // can be found.
        assertTrue(tag, idleMainUntil { (fm.findFragmentByTag(tag) as? DialogFragment)?.view != null })
        val view = fm.findFragmentByTag(tag)!!.requireView()
        // The ids are clicked in the order given, so checkboxes go before a confirm button, as the
        // cloud dialog calls do; the last click must close the dialog or the wait below fails.
        ids.forEach { view.findViewById<View>(it).performClick() }
        assertTrue(idleMainUntil { fm.findFragmentByTag(tag) == null })
    }

    private fun menu(vararg ids: Int) {
        tap(sjBinding.ivSjMenu)
        pick(sj.childFragmentManager, "SjMenuDialog", *ids)
    }

    private fun act(f: SjBaseFragment<*>, name: String, id: Int) {
        // A long press on a row opens BookSettingDialog in that shelf fragment's own child
        // manager, not in the shelf tab's.
        row(f, name).performLongClick()
        pick(f.childFragmentManager, "BookSettingDialog", id)
    }

    private fun alert(item: Int? = null, text: String? = null) {
        // Works on the newest AlertDialog; when both arguments are given, the list item is clicked
        // before any text is entered.
        val alert = ShadowAlertDialog.getLatestAlertDialog()!!
        item?.let { shadowOf(alert).clickOnItem(it) }
        text?.let {
            (shadowOf(alert).view as EditText).setText(it)
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Idling the looper lets the click's effect run before the caller checks the rows.
        shadowOf(activity.mainLooper).idle()
    }

    /** Robolectric does not draw, so computeScroll runs the drawer's slide. */
    private fun drawer(open: Boolean) =
        assertTrue(idleMainUntil { sjBinding.dlSj.computeScroll(); sjBinding.dlSj.isDrawerOpen(GravityCompat.START) == open })

    private fun started(cls: Class<out Activity>): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each helper call takes the next
        // started activity in order, and one that is not checked stays in the queue.
        assertTrue(idleMainUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null })
        assertEquals(cls.name, intent!!.component!!.className)
        return intent!!
    }

    /**
     * Only the latest toast counts; an older toast with the same text would also pass.
     */
    private fun toast(text: String) = assertTrue("$text, was ${ShadowToast.getTextOfLatestToast()}", idleMainUntil { ShadowToast.getTextOfLatestToast() == text })

    @Test
    fun shelfShowsBothTypesSignInSearchAndReloadsOnUserChange() {
        // Book 2 carries the update flag, which is what makes its row's tv_update visible below.
        novel(1); novel(2) { local_is_update_chapter = true }; comic(101)
        login()
        launch()
        waitNames(novels, "剑来星河", "都市猫咖")
        assertFalse(row(novels, "剑来星河").findViewById<View>(R.id.tv_update).isVisible)
        assertTrue(row(novels, "都市猫咖").findViewById<View>(R.id.tv_update).isVisible)
        // not signed: the button opens the sign-in tab, which signs in and refreshes the shelf's status
        assertTrue(idleMainUntil { sjBinding.tvQiandaoTips.text.toString() == "您还没签到，赶快签到吧" })
        tap(sjBinding.tvQiandao)
        // Tab 2 is the one holding NavTabSignFragment.
        assertTrue(idleMainUntil { activity.currentTab == 2 })
        val sign = activity.supportFragmentManager.fragments.filterIsInstance<NavTabSignFragment>().first().binding!!
        assertTrue(idleMainUntil { sign.tvSignStatus.text == "今日未签到" })
        tap(sign.tvSign)
        // Signing on the sign-in tab also has to change the shelf tab's button, so both texts are
        // awaited together.
        assertTrue(idleMainUntil { sjBinding.tvQiandao.text == "已签到" && sign.tvSign.text == "已签到" })
        // back on the shelf tab, the switch shows the comic shelf and keeps the type
        activity.binding.tvTabSj.performClick()
        assertTrue(idleMainUntil { activity.currentTab == 0 })
        // The second child of dsSj switches to the comic shelf; the choice is kept in
        // App.appBookType.
        sjBinding.dsSj.getChildAt(1).performClick()
        assertTrue(idleMainUntil { novels.isHidden && !comics.isHidden })
        assertEquals(App.AppBookType.COMIC_BOOK, App.appBookType)
        waitNames(comics, "猫的冒险")
        tap(sjBinding.ivSjSearch)
        started(SearchActivity::class.java)
        // another user: both shelves reload
        novel(3); comic(102)
        login()
        waitNames(novels, "剑来星河", "都市猫咖", "星海系统")
        waitNames(comics, "猫的冒险", "星星恋曲")
    }

    @Test
    fun filterModesApplyToTheShownShelf() {
        // After the load, book 3 is the only one flagged as updated, which the update filter
        // relies on.
        novel(1); novel(2); novel(3) { mtime -= 1 } // the server's copy is newer: the load's update check flags it
        opened(1); opened(3)
        comic(101, lastRead = 5001); comic(102)
        launch()
        waitNames(novels, "剑来星河", "都市猫咖", "星海系统")
        // Each pair is a filter button and the rows it should leave; ALL comes last, so the novel
        // filter mode is ALL again before the comic part.
        listOf(
            R.id.btn_filter_unread to arrayOf("都市猫咖"),
            R.id.btn_filter_update to arrayOf("星海系统"),
            R.id.btn_filter_finish to arrayOf("都市猫咖", "星海系统"),
            R.id.btn_filter_reading to arrayOf("剑来星河"),
            R.id.btn_filter_all to arrayOf("剑来星河", "都市猫咖", "星海系统"),
        ).forEach { (button, expected) ->
            tap(sjBinding.ivSjFilter)
            pick(sj.childFragmentManager, "SjFilterDialog", button)
            waitNames(novels, *expected)
        }
        sjBinding.dsSj.getChildAt(1).performClick()
        waitNames(comics, "猫的冒险", "星星恋曲")
        tap(sjBinding.ivSjFilter)
        // The filter dialog acts on the shown shelf only: the comic shelf loses 101, which has a
        // last read chapter, while the novel mode stays at ALL.
        pick(sj.childFragmentManager, "SjFilterDialog", R.id.btn_filter_unread)
        waitNames(comics, "星星恋曲")
        assertEquals(SjFilterMode.ALL, SjNovelDataManager.sjFilterMode)
    }

    @Test
    fun menuEditModeDeletesSelectedAndBackLeavesIt() {
        novel(1); novel(2)
        launch()
        waitNames(novels, "剑来星河", "都市猫咖")
        // logged out: no cloud dialog
        menu(R.id.tv_upload)
        // Without a user, the upload entry only shows this toast and no SjCloudDialog is added.
        toast("请先登录")
        assertNull(sj.childFragmentManager.findFragmentByTag("SjCloudDialog"))
        menu(R.id.tv_edit)
        assertTrue(sjBinding.tvSjComplete.isVisible && !sjBinding.ivSjMenu.isVisible && novels.binding!!.tvDelete.isVisible)
        // In edit mode, a click on a row selects it instead of opening the book, so no activity is
        // started.
        row(novels, "都市猫咖").performClick()
        assertTrue(idleMainUntil { row(novels, "都市猫咖").findViewById<TextView>(R.id.tv_select).text == "已选" })
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // Deleting removes the row from the table as well and leaves edit mode.
        novels.binding!!.tvDelete.performClick()
        waitNames(novels, "剑来星河")
        assertNull(TBNovelBookUtil.findItem(2))
        assertFalse(sjBinding.tvSjComplete.isVisible || novels.binding!!.tvDelete.isVisible)
        menu(R.id.tv_edit)
        // While edit mode is on, back only leaves it; the activity does not finish.
        activity.onBackPressed()
        assertFalse(sjBinding.tvSjComplete.isVisible || novels.binding!!.tvDelete.isVisible)
        assertTrue(sjBinding.ivSjMenu.isVisible && !activity.isFinishing)
    }

    @Test
    fun cloudUploadAndDownloadReportWithTheWaitDialog() {
        novel(1)
        login()
        launch()
        menu(R.id.tv_upload)
        pick(sj.childFragmentManager, "SjCloudDialog", R.id.cb_novel, R.id.tv_confirm)
        toast("小说书架上传成功")
        // The row is removed from the local table only, and the shelf is reloaded by hand to
        // confirm that it is empty before the download.
        appDb.localNovelBookDao.delete(1)
        novels.loadSjNovelData()
        waitNames(novels)
        menu(R.id.tv_download)
        // Both checkboxes are ticked, so both shelves are downloaded and the toast names both.
        pick(sj.childFragmentManager, "SjCloudDialog", R.id.cb_novel, R.id.cb_comic, R.id.tv_confirm)
        toast("漫画和小说书架下载成功")
        waitNames(novels, "剑来星河")
        // The wait dialog shown during the transfer must be gone once it has reported.
        assertTrue(idleMainUntil { sj.childFragmentManager.findFragmentByTag("WaitDialog") == null })
    }

    @Test
    fun novelActionsGroupsAndTheLocalFileBlock() {
        novel(1); novel(2); novel(3) { is_local_file = true }
        launch()
        waitNames(novels, "剑来星河", "都市猫咖", "星海系统")
        // ib_top moves the row to the first place.
        act(novels, "都市猫咖", R.id.ib_top)
        waitNames(novels, "都市猫咖", "剑来星河", "星海系统")
        act(novels, "剑来星河", R.id.rl_info)
        assertEquals(1, started(BookIntroduceActivity::class.java).getIntExtra("bookId", 0))
        act(novels, "剑来星河", R.id.ib_dir)
        assertEquals(1, (started(ChapterListActivity::class.java).getSerializableExtra("convertBook") as ConvertBook).getId())
        act(novels, "剑来星河", R.id.ib_comment)
        assertEquals("NOVEL_BOOK", started(BookCommentActivity::class.java).getStringExtra("bookType"))
        // Download is not available for novels here; it only shows InDevelopDialog.
        act(novels, "剑来星河", R.id.ib_download)
        assertTrue(idleMainUntil { activity.supportFragmentManager.findFragmentByTag("InDevelopDialog") != null })
        act(novels, "星海系统", R.id.ib_comment)
        // Book 3 is a local file, so the comment action is refused with a toast instead of
        // starting BookCommentActivity.
        assertEquals("本地TXT不支持该功能", ShadowToast.getTextOfLatestToast())
        // move to a new group, rename it, delete it
        act(novels, "剑来星河", R.id.ib_move)
        // List entry 1 leads to a text prompt, whose entry names the new group.
        alert(item = 1)
        alert(text = "收藏")
        // Grouped books are listed after the ungrouped ones, under their header.
        waitNames(novels, "都市猫咖", "星海系统", "[收藏]", "剑来星河")
        row(novels, "[收藏]").performClick()
        pick(novels.childFragmentManager, "SjGroupEditDialog", R.id.tv_group_rename)
        alert(text = "最爱")
        waitNames(novels, "都市猫咖", "星海系统", "[最爱]", "剑来星河")
        assertEquals("最爱", TBNovelBookUtil.findItem(1)!!.group_name)
        row(novels, "[最爱]").performClick()
        pick(novels.childFragmentManager, "SjGroupEditDialog", R.id.tv_delete_group)
        // Once the group is deleted, its book goes back among the ungrouped rows in the order from
        // before the move.
        waitNames(novels, "都市猫咖", "剑来星河", "星海系统")
        act(novels, "都市猫咖", R.id.ib_delete)
        waitNames(novels, "剑来星河", "星海系统")
        assertNull(TBNovelBookUtil.findItem(2))

        // shown from a fragment that takes no actions, the dialog hands them to the host
        val host = Robolectric.buildActivity(RecordingHost::class.java).setup().get()
        val parent = Fragment().also { host.supportFragmentManager.beginTransaction().add(it, "plain").commitNow() }
        // The dialog is given a default SJBeanDefault as JSON, the same argument key the shelves
        // pass.
        BookSettingDialog(false).apply { arguments = bundleOf("SJBeanDefault" to MyGson.gson.toJson(SJBeanDefault())) }
            .show(parent.childFragmentManager, "BookSettingDialog")
        pick(parent.childFragmentManager, "BookSettingDialog", R.id.ib_top)
        // With a plain Fragment as parent, the top action reaches the host activity, which records
        // it as "TOP".
        assertEquals(listOf("TOP"), host.answers)
    }

    @Test
    fun comicDownloadProgressClearDirAndDelete() {
        comic(101)
        // Set before launch, so the activity opens on the comic shelf.
        App.appBookType = App.AppBookType.COMIC_BOOK
        launch()
        waitNames(comics, "猫的冒险")
        act(comics, "猫的冒险", R.id.ib_download)
        // The download runs against ServerStub and can take a while, hence the longer limit;
        // progress is read from the row's data, not its view.
        assertTrue(idleMainUntil(30_000) { comics.adapter.data.firstOrNull()?.comicProgress == 100 })
        assertTrue(ComicDownloadManager.getComicDir(101).exists())
        act(comics, "猫的冒险", R.id.ib_clear)
        // ib_clear deletes the comic's download folder but keeps it on the shelf.
        assertTrue(idleMainUntil { !ComicDownloadManager.getComicDir(101).exists() })
        act(comics, "猫的冒险", R.id.ib_dir)
        started(ComicBookChapterListActivity::class.java)
        act(comics, "猫的冒险", R.id.ib_delete)
        waitNames(comics)
        // Deleting removes the shelf row from the table as well.
        assertNull(BookCaseUtils.getComicBookShelfById(101))
    }

    @Test
    fun sourceDrawerListsMarksStoresAndCloses() {
        novel(1); comic(101)
        launch()
        val list = sjBinding.layoutSourceSelect.recyclerView
        // Source rows are bound lazily, so each lookup waits for a view holder at that position.
        fun source(i: Int): View {
            assertTrue(idleMainUntil { list.findViewHolderForAdapterPosition(i) != null })
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        fun name(i: Int) = source(i).findViewById<TextView>(R.id.tv_name)
        // no source chosen yet: the drawer, with the main source marked
        waitNames(novels, "剑来星河")
        // With no source stored for the book, a click on the row opens the source drawer instead
        // of the reader.
        row(novels, "剑来星河").performClick()
        drawer(true)
        assertTrue(idleMainUntil { list.adapter?.itemCount == 3 })
        // The highlight color marks the chosen source; before any choice it is on the first entry.
        assertEquals(activity.getColor(R.color.color_3991F0), name(0).currentTextColor)
        source(2).performClick()
        // The entry at position 2 stores source id 3, and later position 1 stores 2.
        assertEquals(3, SpBookStatusManager.getCurrentBookStatus(1).source_id)
        drawer(false)
        // Once a source is stored, a click on the same row opens the reader.
        row(novels, "剑来星河").performClick()
        assertEquals(1, started(PureReadBookActivity::class.java).getIntExtra("book_id", 0))
        // 更多 reopens it with the stored source marked, and another choice is stored
        row(novels, "剑来星河").findViewById<View>(R.id.tv_more).performClick()
        drawer(true)
        assertTrue(idleMainUntil { name(2).currentTextColor == activity.getColor(R.color.color_3991F0) })
        source(1).performClick()
        assertEquals(2, SpBookStatusManager.getCurrentBookStatus(1).source_id)
        drawer(false)
        // the comic shelf's drawer lists the comic's sources; back closes it
        sjBinding.dsSj.getChildAt(1).performClick()
        waitNames(comics, "猫的冒险")
        row(comics, "猫的冒险").performClick()
        drawer(true)
        assertTrue(idleMainUntil { list.adapter?.itemCount == 2 })
        // The comic has two sources; the second entry's name is checked as shown.
        assertEquals("外站书源", name(1).text)
        activity.onBackPressed()
        drawer(false)
        row(comics, "猫的冒险").performClick()
        drawer(true)
        source(1).performClick()
        // The comic's choice is stored under its own id, 101, in the same SpBookStatusManager.
        assertEquals(2, SpBookStatusManager.getCurrentBookStatus(101).source_id)
        row(comics, "猫的冒险").performClick()
        started(ComicReadActivity::class.java)
    }
}
