/*
 * Robolectric tests that call OkApi against the local TestServer and check what is parsed from the
 * answers. Calls that return Result run inside runBlocking. Callback-style calls take a
 * LifecycleOwner and a Consumer and answer on the main Looper, so the tests wait with
 * idleMainUntil. One shared Owner stays RESUMED, and a second owner is destroyed mid-request to
 * show that nothing is delivered to it.
 */
package io.legado.app

import android.os.Looper
import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.lzy.okgo.OkGo
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.OkSimpleCallback
import io.legado.app.xnovel.work.api.ServerTokenErrorException
import io.legado.app.xnovel.work.api.bookTalkLike
import io.legado.app.xnovel.work.api.resp.BookSourceModel
import io.legado.app.xnovel.work.api.resp.ChapterItem
import io.legado.app.xnovel.work.api.resp.EmptyBean
import io.legado.app.xnovel.work.api.resp.NovelBookList
import io.legado.app.xnovel.work.api.resp.RespQianDaoState
import io.legado.app.xnovel.work.api.resp.RespUser
import io.legado.app.xnovel.work.manager.UserCenterManager
import io.legado.app.xnovel.work.ui.activitys.UserActionActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

/** The api/ requests against the server stand-in, and what the app parses back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, sdk = [35])
class ApiTest {
    /**
     * start() returns the base URL; the tests use it to check that source URLs point back at this
     * host.
     */
    private val host = TestServer.start()
    private val owner = Owner()

    private class Owner : LifecycleOwner {
        // RESUMED from the start, so calls bound to this owner get their answers.
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    /** Starts a consumer-style call and waits on the main Looper for its answer. */
    private fun <T> await(start: (Consumer<T>) -> Unit): T {
        var got: T? = null
        start(Consumer { got = it })
        // Fails the test instead of hanging when idleMainUntil reports that no answer came.
        assertTrue(idleMainUntil { got != null })
        return got!!
    }

    @Test
    fun requestsGoToTheHostAndAnswersParse() = runBlocking {
        val book = OkApi.book_info(1).getOrThrow().book
        assertEquals("剑来星河" to 3, book.name to book.chapter_num)
        // The boolean picks the novel (true) or comic (false) search, so the same keyword "猫"
        // yields different books.
        assertEquals(listOf("都市猫咖"), OkApi.bookSearch("猫", true).getOrThrow().list.map { it.getName() })
        assertEquals(listOf("猫的冒险"), OkApi.bookSearch("猫", false).getOrThrow().list.map { it.getName() })

        val chapters = OkApi.comicBookChapterList(101).getOrThrow()
        assertEquals(listOf(5001, 5002), chapters.list.map { it.id })
        assertTrue(chapters.list.all { it.is_content() })
        val pages = OkApi.comicBookContent(101, 5002).getOrThrow().info
        // The chapter id, the page count and the first page's content_width.
        assertEquals(listOf(5002, 3, 60), listOf(pages.id, pages.content.size, pages.content[0].content_width))

        // category 1, for men, hottest first
        val rank = await<NovelBookList> { OkApi.category_rankList("zuire", 1, "all", "1", 1, owner, it) }
        assertEquals(listOf(1, 3, 4), rank.list.map { it.id })
        val sources = await<BookSourceModel> { OkApi.book_source(1, owner, it) }
        assertEquals(listOf(0, 2, 3), sources.list.map { it.source_id })
        // The scraped source's chapter page is served by the same test host, so JsoupUtil can
        // fetch it in other tests.
        assertTrue(sources.list[1].chapter_list_url.startsWith(host))
        var chapterItems: List<ChapterItem>? = null
        OkApi.book_chapterList(1, owner, { chapterItems = it.convertList() }, { })
        assertTrue(idleMainUntil { chapterItems != null })
        // Volume rows have itemType 1 and chapter rows 0, matching the rows CategoryChapterTest
        // checks.
        assertEquals(listOf(1, 0, 0, 1, 0), chapterItems!!.map { it.itemType })
    }

    @Test
    fun theLoginTokenGoesWithLaterCalls() = runBlocking {
        // Before login, the shelf download fails with the token error.
        assertTrue(OkApi.bookShelfDownload().exceptionOrNull() is ServerTokenErrorException)
        // A random name gives a fresh account on every run, so the talk's user_name check below
        // can only match this login.
        val name = "reader-" + UUID.randomUUID()
        // setUser keeps the returned user, whose token the later calls carry.
        UserCenterManager.setUser(await<RespUser> { OkApi.login(name, "pw", owner, it) })

        assertTrue(OkApi.bookShelfUpload("[{\"book_id\":1}]").isSuccess)
        assertEquals("[{\"book_id\":1}]", OkApi.bookShelfDownload().getOrThrow().json)
        val state = await<RespQianDaoState> { OkApi.task_signIn(owner, it) }
        assertEquals(1 to 1, state.sign_status to state.continue_day)

        OkApi.bookTalkNew(2, true, "好看").getOrThrow()
        val talk = OkApi.bookTalkList(2, true, 1).getOrThrow().list.first()
        assertEquals("好看" to name, talk.content to talk.user_name)
        // bookTalkLike returns a raw response that use closes after its body is parsed as
        // EmptyBean; the like count then reads 1.
        bookTalkLike(talk.id).use { OkApi.parseAnswer(it.body()!!.string(), EmptyBean::class.java) }
        assertEquals(1, OkApi.bookTalkList(2, true, 1).getOrThrow().list.first().like_count)
    }

    @Test
    fun failuresReachTheCallerAndDestroyedOwnersGetNothing() = runBlocking {
        // The server's message becomes the exception message of the Result.
        assertEquals("书籍不存在", OkApi.book_info(999).exceptionOrNull()?.message)

        var error: Throwable? = null
        // A plain OkGo call without a login shows that OkSimpleCallback hands the token error to
        // errorCallback, where it.first is the Throwable.
        OkGo.get<String>("$host/api/task-signInfo")
            .execute(OkSimpleCallback(RespQianDaoState::class.java, owner, errorCallback = Consumer { error = it.first }))
        assertTrue(idleMainUntil { error != null })
        assertTrue(error is ServerTokenErrorException)

        // a rating needs a login: the token error opens the login page
        OkApi.bookAttrStar(1, 5, 1, owner)
        // peekNextStartedActivity waits without taking the intent; nextStartedActivity then takes
        // it for the class check.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(idleMainUntil { app.peekNextStartedActivity() != null })
        assertEquals(UserActionActivity::class.java.name, app.nextStartedActivity.component?.className)

        val gone = Owner()
        var called = false
        OkApi.book_source(1, gone, Consumer { called = true })
        // Destroyed right after the request starts. The test waits for OkHttp's running calls to
        // reach zero and idles the Looper so any late callback would have run, and called must
        // still be false.
        gone.registry.currentState = Lifecycle.State.DESTROYED
        assertTrue(idleMainUntil { OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 })
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(called)
    }
}
