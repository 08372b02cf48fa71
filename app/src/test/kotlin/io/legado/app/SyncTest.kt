/*
 * Calls SjSyncManager directly against ServerStub, after signing in through UserActionActivity,
 * and checks the local novel, comic and group tables that it leaves behind. The upload test fills
 * the tables, uploads, then clears the whole database to act as another device and downloads
 * again. The other tests cover the login and auto-upload gates and the update checks. The tests
 * run inside runBlocking because the manager's calls suspend and the update checks take a scope.
 */
package io.legado.app

import io.legado.app.data.appDb
import io.legado.app.data.entities.comic.ComicBookShelfEntity
import io.legado.app.data.entities.group.GroupBookEntity
import io.legado.app.data.utils.BookCaseUtils
import io.legado.app.utils.EntityExtensions
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.resp.ComicBook
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.api.resp.RespUser
import io.legado.app.xnovel.work.dbtables.LocalNovelBook
import io.legado.app.xnovel.work.dbtables.TBNovelBookUtil
import io.legado.app.xnovel.work.manager.SjSyncManager
import io.legado.app.xnovel.work.manager.UserCenterManager
import io.legado.app.xnovel.work.ui.activitys.UserActionActivity
import io.legado.app.xnovel.work.utils.MyGson
import io.legado.app.xnovel.work.utils.SPUtil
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
import org.robolectric.annotation.Config
import xnovel.server.ServerStub

/** Shelf sync, manager side: SjSyncManager against the server stand-in, after signing in on the login page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SyncTest {

    @Before
    fun setUp() {
        // Each test starts ServerStub first, since every manager call here goes to it.
        ServerStub.start()
    }

    /** Signs in on the login page; the listeners hear of the new user and the page closes. */
    private fun login() {
        // The listener is added before the click and removed after it, so it neither misses the
        // change nor stays in the shared list.
        var heard: RespUser? = null
        val listener = object : UserCenterManager.IUserChangeListener {
            override fun onChange(user: RespUser) { heard = user }
        }
        UserCenterManager.listeners.add(listener)
        val activity = Robolectric.buildActivity(UserActionActivity::class.java).setup().get()
        activity.binding.etName.setText("书架读者")
        activity.binding.etPassword.setText("pw")
        activity.binding.tvLogin.performClick()
        // The click finishes on the main looper, so the looper is run until the login has been
        // recorded.
        assertTrue(idleMainUntil { UserCenterManager.isLogin() })
        UserCenterManager.listeners.remove(listener)
        assertEquals("书架读者", heard?.name)
        assertTrue(activity.isFinishing)
    }

    /**
     * The id is set before the block, so a block can change every other field; the JSON holds only
     * these fields, not a server copy.
     */
    private fun novel(id: Int, block: NovelBook.() -> Unit = {}) = MyGson.gson.toJson(NovelBook().apply { this.id = id; block() })

    @Test
    fun shelvesUploadAndDownload() = runBlocking {
        login()
        TBNovelBookUtil.add(LocalNovelBook(1, 5, "收藏", novel(1)))
        // Book 9 is a local file; it must not come back with the download.
        TBNovelBookUtil.add(LocalNovelBook(9, 0, "", novel(9) { is_local_file = true; local_file_url = "/sdcard/a.txt" }))
        BookCaseUtils.addComicBookShelf(ComicBookShelfEntity(101, groupId = 7))
        // Only comic 101 gets an info row, so after the download 102 is back on the shelf without
        // info.
        BookCaseUtils.addComicBookShelf(ComicBookShelfEntity(102, groupId = 7))
        BookCaseUtils.addComicBookInfo(EntityExtensions.comicBookToComicBookInfoEntity(ComicBook().apply { id = 101; name = "猫的冒险" }))
        BookCaseUtils.addGroupBook(GroupBookEntity(7, "漫画", 1))
        BookCaseUtils.addGroupBook(GroupBookEntity(8, "小说组", 0))
        assertTrue(SjSyncManager.syncUploadAll().isSuccess)

        // another device: empty, but for its own copy of book 1 outside any group
        appDb.clearAllTables()
        // This local copy of book 1 has no group, and it keeps none after the download although
        // the uploaded row had group 5.
        TBNovelBookUtil.add(LocalNovelBook(1, 0, "", novel(1) { name = "本地" }))
        assertTrue(SjSyncManager.syncDownloadAll().isSuccess)

        // Group 5 is created from the downloaded novel row's group fields, even though no such
        // group row was stored before the upload.
        assertEquals("收藏", BookCaseUtils.getGroupBookByIdOrType(5, 0)?.groupName)
        assertEquals(0, TBNovelBookUtil.findItem(1)!!.group_id)
        assertNull(TBNovelBookUtil.findItem(9))
        assertEquals(listOf(101, 102), BookCaseUtils.getComicBookList().map { it.bookId }.sorted())
        assertEquals("猫的冒险", BookCaseUtils.getComicBookById(101)?.name)
        assertNull(BookCaseUtils.getComicBookInfoById(102))
        assertNotNull(BookCaseUtils.getGroupBookByIdOrType(7, 1))
        // novel groups travel only with the novel shelf
        assertNull(BookCaseUtils.getGroupBookByIdOrType(8, 0))
    }

    @Test
    fun syncNeedsLoginAndAutoUploadSetting() = runBlocking {
        // Without a signed-in user, both directions fail.
        assertTrue(SjSyncManager.syncDownloadAll().isFailure)
        assertTrue(SjSyncManager.syncUploadAll().isFailure)
        login()
        SPUtil.put_sp_config_auto_upload_sj(false)
        // With auto upload turned off, the auto variants fail even for a signed-in user.
        assertTrue(SjSyncManager.syncUploadNovelAuto().isFailure)
        assertTrue(SjSyncManager.syncUploadComicAuto().isFailure)
        SPUtil.put_sp_config_auto_upload_sj(true)
        assertTrue(SjSyncManager.syncUploadNovelAuto().isSuccess)
    }

    @Test
    fun updateChecksFlagChangedBooks() = runBlocking {
        val server1 = OkApi.book_info(1).getOrThrow().book
        val server2 = OkApi.book_info(2).getOrThrow().book
        // Book 1 matches the server's mtime and icon but has one chapter fewer, so only the
        // chapter count differs.
        TBNovelBookUtil.add(LocalNovelBook(1, book_json = novel(1) { mtime = server1.mtime; chapter_num = server1.chapter_num - 1; icon = server1.icon }))
        // Book 2 is the server's own copy, so the check must leave it unflagged.
        TBNovelBookUtil.add(LocalNovelBook(2, book_json = MyGson.gson.toJson(server2)))
        val comic = OkApi.comicBookInfo(101).getOrThrow().book
        BookCaseUtils.addComicBookShelf(ComicBookShelfEntity(101))
        // The stored comic differs from the server's only in its icon path.
        BookCaseUtils.addComicBookInfo(EntityExtensions.comicBookToComicBookInfoEntity(comic.apply { icon = "images/old.png" }))

        // The runBlocking scope is passed in, so the checks run to the end before the assertions.
        SjSyncManager.syncUpdateNovels(this)
        SjSyncManager.syncUpdateComics(this)

        val book1 = MyGson.gson.fromJson(TBNovelBookUtil.findItem(1)!!.book_json, NovelBook::class.java)
        assertTrue(book1.local_is_update_chapter)
        // The check also stores the server's chapter count in the row's JSON.
        assertEquals(server1.chapter_num, book1.chapter_num)
        assertFalse(MyGson.gson.fromJson(TBNovelBookUtil.findItem(2)!!.book_json, NovelBook::class.java).local_is_update_chapter)
        val comic101 = BookCaseUtils.getComicBookById(101)!!
        assertTrue(comic101.local_is_update_chapter)
        // The comic row now has the server's icon and carries the update flag.
        assertEquals("images/c1.png", comic101.icon)
    }
}
