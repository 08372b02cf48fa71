/*
 * Drives the book detail screen through the app's own navigation: GotoUtil starts
 * BookIntroduceActivity, the test takes the started Intent from the Robolectric application shadow
 * and builds the activity from it. It then waits until the comment preview has wired its write
 * button. Each test clicks the shelf, read, chapter and comment controls and checks both the
 * screen and the stored state in TBNovelBookUtil, the comic chapter DAO, BookCaseUtils and
 * SpBookStatusManager. ServerStub is started before every test and supplies the books, talks and
 * chapters; clicks go through a helper that sleeps first.
 */
package io.legado.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import io.legado.app.data.appDb
import io.legado.app.data.utils.BookCaseUtils
import io.legado.app.ui.book.read.pure.PureReadBookActivity
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.OkApiSwitch
import io.legado.app.xnovel.work.api.bookTalkDislike
import io.legado.app.xnovel.work.api.resp.RespUser
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.dbtables.TBNovelBookUtil
import io.legado.app.xnovel.work.manager.SpBookStatusManager
import io.legado.app.xnovel.work.manager.UserCenterManager
import io.legado.app.xnovel.work.model.SpBookStatus
import io.legado.app.xnovel.work.ui.activitys.BookCommentActivity
import io.legado.app.xnovel.work.ui.activitys.BookIntroduceActivity
import io.legado.app.xnovel.work.ui.activitys.ChapterListActivity
import io.legado.app.xnovel.work.ui.activitys.ComicBookChapterListActivity
import io.legado.app.xnovel.work.ui.activitys.UserActionActivity
import io.legado.app.xnovel.work.ui.activitys.comic.ComicReadActivity
import io.legado.app.xnovel.work.utils.GotoUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import xnovel.server.ServerStub

/** The book detail for a novel and a comic, its comment preview, the comment list and the comic chapter list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class DetailTest {

    @Before
    fun setUp() {
        ServerStub.start()
    }

    /** The next activity the app started, checked by class. */
    private fun started(cls: Class<out Activity>): Intent {
        // Polls the application's started-activity queue until an Intent appears; each poll takes
        // that Intent off the queue, so one call consumes exactly one start and the next call
        // waits for a later one.
        var intent: Intent? = null
        assertTrue(idleMainUntil {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        })
        // Compared by class name, so if some other activity was started first the test fails here
        // instead of skipping past it.
        assertEquals(cls.name, intent!!.component!!.className)
        return intent!!
    }

    /**
     * Builds the activity from the Intent the app really sent, so it sees the same extras; setup
     * takes it through create, start and resume.
     */
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls, started(cls)).setup().get()

    /** Opens the detail as GotoUtil does; the write button is wired once the comment preview is in. */
    private fun detail(bookId: Int, type: App.AppBookType): BookIntroduceActivity {
        // The type is handed over by enum name.
        GotoUtil.startBookIntroduceActivity(bookId, type.name)
        val activity = open(BookIntroduceActivity::class.java)
        // The listener on the write button marks that loading has finished; reading the title or
        // talks before this would race the server reply.
        assertTrue(idleMainUntil { activity.binding.nvIntroduceChapterwithcomment.commentWrite.hasOnClickListeners() })
        return activity
    }

    /** clickWithTrigger drops a click that comes within 600 ms of the last one. */
    private fun click(view: View) {
        // Sleeping 650 ms keeps a 50 ms margin over that window, at the cost of slowing every
        // click.
        Thread.sleep(650)
        view.performClick()
    }

    private fun login() {
        // A blocking OkGo post to the stub whose raw body goes through OkApi.parseAnswer, so the
        // user is stored before any talk is posted.
        val body = OkGo.post<String>(OkApiSwitch.host + "/api/user-login")
            .params("name", "详情读者").params("password", "1").execute().body()!!.string()
        UserCenterManager.setUser(OkApi.parseAnswer(body, RespUser::class.java))
    }

    @Test
    fun novelDetailJoinReadAndChapters() {
        val activity = detail(1, App.AppBookType.NOVEL_BOOK)
        val binding = activity.binding
        // On the stub, book 1 is the novel 剑来星河 with two talks.
        assertEquals("剑来星河", binding.tvName.text.toString())
        // its two talks: two rows, no empty view, no footer
        assertEquals(listOf("开篇很好看", "等更新").sorted(), activity.commentListAdapter.data.map { it.content }.sorted())
        assertEquals(View.GONE, activity.commentListAdapter.emptyView.visibility)
        assertEquals(View.GONE, activity.commentListAdapter.footerLayout.visibility)

        val join = binding.nvIntroduceBottommenu.menuJoin
        click(join)
        // The join button toggles: the first click stores book 1 in TBNovelBookUtil and changes
        // its label, the second removes the book and restores the label.
        assertTrue(idleMainUntil { join.text == "移出书架" })
        assertNotNull(TBNovelBookUtil.findItem(1))
        click(join)
        assertTrue(idleMainUntil { join.text == "加入书架" })
        assertNull(TBNovelBookUtil.findItem(1))

        // read with no stored source: the source drawer is handed the drawer and lists the book's sources
        val read = binding.nvIntroduceBottommenu.menuRead
        click(read)
        assertTrue(idleMainUntil {
            binding.sourceSelectDrawerView.drawerLayout === binding.drawerLayout &&
                binding.sourceSelectDrawerView.recyclerView.adapter!!.itemCount > 0
        })
        // with a stored source and no reader open: the book goes on the shelf and the reader opens at it
        val json = Gson().toJson(activity.convertBook!!.getNovelBook())
        SpBookStatusManager.insert(SpBookStatus(json, 0, "", 0))
        click(read)
        assertTrue(idleMainUntil { join.text == "移出书架" })
        // Opening the reader also puts the book on the shelf, seen in the join label, and passes
        // book_id 1.
        assertEquals(1, started(PureReadBookActivity::class.java).getIntExtra("book_id", 0))
        // with this book's reader open: the reader is started again
        Robolectric.buildActivity(PureReadBookActivity::class.java, Intent().putExtra("book_id", 1)).setup()
        click(read)
        assertEquals(1, started(PureReadBookActivity::class.java).getIntExtra("book_id", 0))

        click(binding.nvIntroduceChapterwithcomment.rlChapter)
        // The chapter row passes the whole ConvertBook as a Serializable extra, not just its id.
        val book = started(ChapterListActivity::class.java).getSerializableExtra("convertBook") as ConvertBook
        assertEquals(1, book.getId())
        click(binding.nvIntroduceChapterwithcomment.commentWrite)
        val comments = started(BookCommentActivity::class.java)
        // The comment screen gets the id and the type's enum name as separate extras.
        assertEquals(1, comments.getIntExtra("bookId", 0))
        assertEquals("NOVEL_BOOK", comments.getStringExtra("bookType"))
    }

    @Test
    fun comicDetailSavesChaptersReadsAndListsChapters() {
        // On the stub, book 102 is a comic with no talks and one chapter.
        val activity = detail(102, App.AppBookType.COMIC_BOOK)
        val binding = activity.binding
        assertEquals("星星恋曲", binding.tvName.text.toString())
        // no talks: the empty view
        assertEquals(View.VISIBLE, activity.commentListAdapter.emptyView.visibility)
        // Opening the comic detail saves its chapters to the local DAO without blocking the
        // screen, so the count is waited for rather than read at once.
        assertTrue(idleMainUntil { appDb.comicBookChapterDao.getChaptersByOrder(102).size == 1 })
        assertEquals("星星恋曲", appDb.comicBookChapterDao.getChaptersByOrder(102)[0].bookName)

        click(binding.nvIntroduceBottommenu.menuJoin)
        // A comic goes on the shelf through BookCaseUtils, not through TBNovelBookUtil.
        assertTrue(idleMainUntil { BookCaseUtils.getComicBookShelfById(102) != null })

        click(binding.nvIntroduceBottommenu.menuRead)
        // Reading a comic goes straight to ComicReadActivity with bookId; there is no source
        // drawer step.
        assertEquals(102, started(ComicReadActivity::class.java).getIntExtra("bookId", 0))

        // the chapter row opens the comic's chapters; a chapter opens the reader there
        click(binding.nvIntroduceChapterwithcomment.rlChapter)
        // The chapter list is built from the Intent the chapter row started.
        val chapters = open(ComicBookChapterListActivity::class.java)
        val list = chapters.binding.rvChapter
        // Waiting for the first view holder makes sure the list is laid out before its row is
        // clicked.
        assertTrue(idleMainUntil { list.findViewHolderForAdapterPosition(0) != null })
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val reader = started(ComicReadActivity::class.java)
        assertEquals(102, reader.getIntExtra("bookId", 0))
        // The saved chapter count above is one, and its id 6001 is what the reader is told to jump
        // to.
        assertEquals(6001, reader.getIntExtra("jumpToChapterId", 0))
    }

    @Test
    fun commentPreviewKeepsThreeNotDislikedAndTheListPosts() {
        login()
        // Five talks are posted for book 3 while logged in; the newest is then disliked, so the
        // preview must leave it out.
        runBlocking { repeat(5) { OkApi.bookTalkNew(3, true, "书评$it").getOrThrow() } }
        val newest = runBlocking { OkApi.bookTalkList(3, true, 1) }.getOrThrow().list.first()
        // close releases the response the dislike call returns.
        bookTalkDislike(newest.id, 0).close()

        val activity = detail(3, App.AppBookType.NOVEL_BOOK)
        val adapter = activity.commentListAdapter
        // Five talks minus the disliked one still leave more than fit, so the preview holds three,
        // hides the empty view and shows the footer that leads to the full list.
        assertEquals(3, adapter.data.size)
        assertFalse(adapter.data.any { it.id == newest.id })
        assertEquals(View.GONE, adapter.emptyView.visibility)
        assertEquals(View.VISIBLE, adapter.footerLayout.visibility)
        assertEquals("查看更多", adapter.footerLayout.findViewById<TextView>(R.id.textview)?.text.toString())

        // The footer starts BookCommentActivity, which open builds from the started Intent.
        adapter.footerLayout.performClick()
        val comments = open(BookCommentActivity::class.java)
        val rows: RecyclerView = comments.binding.rvTalk
        // The full list is not capped at three as the preview is.
        assertTrue(idleMainUntil { rows.adapter!!.itemCount >= 5 })
        comments.binding.etTalk.setText("新的书评")
        click(comments.binding.tvSend)
        // A newly sent talk appears at the top of the list, position 0.
        assertTrue(idleMainUntil {
            rows.findViewHolderForAdapterPosition(0)?.itemView
                ?.findViewById<TextView>(R.id.tv_talk_content)?.text?.toString() == "新的书评"
        })

        // logged out: the login page
        RuntimeEnvironment.getApplication().getSharedPreferences("user_center", 0).edit().clear().commit()
        // With the user_center preferences cleared just above, the user counts as logged out, so
        // send starts the login page instead of posting.
        click(comments.binding.tvSend)
        started(UserActionActivity::class.java)
    }
}
