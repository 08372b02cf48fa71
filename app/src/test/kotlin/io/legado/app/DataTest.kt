/*
 * Checks the book wrapper ConvertBook over NovelBook and ComicBook, the extension conversions from
 * rank models and comic lists, and CompatUtil's channel tests, privacy URLs and book deletion.
 * Every test runs under Robolectric with TestApp. The tests that build icon or privacy URLs first
 * start ServerStub, whose address is the host those URLs are checked against. The privacy test
 * writes the shared CoreAppConfig.configSomeModel and sets it back to null in a finally block, so
 * later tests see the unconfigured state.
 */
package io.legado.app

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.CoreAppConfig
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.OkApiSwitch
import io.legado.app.xnovel.work.api.resp.ComicBook
import io.legado.app.xnovel.work.api.resp.ComicBookList
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.api.resp.RankListModel
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.utils.toComicBook
import io.legado.app.xnovel.work.utils.toConvertBookList
import io.legado.app.xnovel.work.utils.toNovelBook
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import xnovel.server.ServerStub
import java.text.SimpleDateFormat
import java.util.Date

/** The book model over novels and comics, and CompatUtil. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class DataTest {

    @Test
    fun convertBookWrapsNovelAndComic() {
        // The same mtime of 1500000000 seconds is given to the comic below, so the two ways of
        // getting a last-update time can be told apart.
        val novel = NovelBook().apply { id = 7; name = "剑来"; mtime = 1500000000L }
        val novelBook = ConvertBook(novel)
        assertEquals(App.AppBookType.NOVEL_BOOK, novelBook.getBookType())
        assertEquals(7, novelBook.getId())
        assertEquals("剑来", novelBook.getName())
        // seconds, formatted as milliseconds
        assertEquals(SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(1500000000000L)), novelBook.getLastUpdateTime())
        // setSourceId writes through to the wrapped NovelBook, and getNovelBook hands back that
        // same instance, as assertSame checks.
        novelBook.setSourceId(3)
        assertEquals(3, novel.source_id)
        assertSame(novel, novelBook.getNovelBook())

        // The comic has the same mtime as the novel, yet its last-update time is the updated_at
        // string unchanged, so for a comic mtime plays no part in this value.
        val comicBook = ConvertBook(ComicBook().apply { id = 101; mtime = 1500000000L; updated_at = "2023-11-08" })
        assertEquals(App.AppBookType.COMIC_BOOK, comicBook.getBookType())
        assertEquals("2023-11-08", comicBook.getLastUpdateTime())
        // Asking a comic wrapper for a NovelBook throws ClassCastException rather than returning
        // null, so callers must check getBookType first.
        assertThrows(ClassCastException::class.java) { comicBook.getNovelBook() }
    }

    @Test
    fun extensionConversionsAndComicIcon() {
        // The rank's star of 8 becomes the comic's origin_score as the string "8" and stays the
        // number 8 on the novel.
        val rank = RankListModel(id = 5, name = "猫", star = 8)
        assertEquals("8", rank.toComicBook().origin_score)
        assertEquals(8, rank.toNovelBook().star)

        // toConvertBookList keeps the paging fields and wraps each comic in list order, so ids 1
        // and 2 come out as [1, 2].
        val list = ComicBookList().apply {
            page = 2; totalPage = 3; count = 21
            this.list = listOf(ComicBook().apply { id = 1 }, ComicBook().apply { id = 2 })
        }.toConvertBookList()
        assertEquals(2, list.page)
        assertEquals(3, list.totalPage)
        assertEquals(listOf(1, 2), list.list.map { it.getId() })

        ServerStub.start()
        // The icon is a relative path; getIcon puts the host's decode endpoint in front and
        // form-encodes the path, so the slash becomes %2F and the space becomes +.
        val icon = ConvertBook(ComicBook().apply { icon = "images/c 1.png" }).getIcon()
        assertEquals("${OkApiSwitch.host}/api/ComicBook-DecodeImage?path=images%2Fc+1.png", icon)
    }

    @Test
    fun channelRules() {
        // The check matches the channel string case-sensitively: the lowercase form passes and the
        // uppercase one does not.
        assertTrue(CompatUtil.isNeedCheckPrivacyAgree("vivo1"))
        assertFalse(CompatUtil.isNeedCheckPrivacyAgree("VIVO1"))
        // every default channel also counts as 9x
        assertTrue(CompatUtil.isDefaultChannel("qihu"))
        assertTrue(CompatUtil.is9xChannel("qihu"))
        assertTrue(CompatUtil.is9xChannel("sm1"))
        // A digit suffix changes the class: qihu counts as 9x, qihu1 does not and is a pure
        // channel instead, and qihu2 is a free channel.
        assertFalse(CompatUtil.is9xChannel("qihu1"))
        assertTrue(CompatUtil.isPureChannel("qihu1"))
        assertTrue(CompatUtil.isFreeChannel("qihu2"))
        // The baoshu_ prefix is what passes this check; the bare sm1 fails it.
        assertTrue(CompatUtil.isBaoShuChannel("baoshu_sm1"))
        assertFalse(CompatUtil.isBaoShuChannel("sm1"))
    }

    @Test
    fun privacyUrlsBeforeAndAfterConfig() {
        val host = ServerStub.start()
        // With no server config loaded, the three URLs use the /h5/ paths and carry no query.
        CoreAppConfig.configSomeModel = null
        assertEquals("$host/h5/privacy", CompatUtil.privacyUrl)
        assertEquals("$host/h5/privacyUser", CompatUtil.userUrl)
        assertEquals("$host/h5/privacyPass", CompatUtil.passUrl)
        try {
            // Once the server config is set, the URLs switch to /page/ paths and gain an appname
            // query taken from CompatUtil.appName.
            CoreAppConfig.configSomeModel = runBlocking { OkApi.config_some() }.getOrThrow()
            val appName = "?appname=" + CompatUtil.appName
            assertEquals("$host/page/privacy$appName", CompatUtil.privacyUrl)
            assertEquals("$host/page/user$appName", CompatUtil.userUrl)
            assertEquals("$host/page/pass$appName", CompatUtil.passUrl)
        } finally {
            // Cleared even when an assertion above fails, so other tests start with no config.
            CoreAppConfig.configSomeModel = null
        }
    }

    @Test
    fun delBookRemovesTheStoredBook() = runBlocking {
        // Books are stored under the string form of their id, so delBook(7) has to find Book "7".
        appDb.bookDao.insert(Book("7", "书"), Book("8", "另一本"))
        CompatUtil.delBook(7)
        // A null id and an id with no stored book (99) must both pass without throwing, and book 8
        // must survive all three calls.
        CompatUtil.delBook(null)
        CompatUtil.delBook(99)
        assertNull(appDb.bookDao.getBook("7"))
        assertNotNull(appDb.bookDao.getBook("8"))
    }
}
