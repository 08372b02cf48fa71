/*
 * Exercises AppSettingActivity, the APK update download, the share dialog, DialogUtils' dialogs
 * and GotoUtil's routes against the ServerStub started before each test. Screens are
 * Robolectric-built activities, and dialogs are found by the fragment tag each helper shows them
 * under. Results are read from toasts, from fields the test fills in callbacks, and from Intents
 * taken off Robolectric's started-activity queues. Some tests change process-wide state, such as
 * package metadata, the version name, the OkApiSwitch host property or
 * CoreAppConfig.configSomeModel, before building the screen that reads it.
 */
package io.legado.app

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.util.Consumer
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.liulishuo.filedownloader.services.FileDownloadService
import com.tamsiree.rxkit.RxFileTool
import io.legado.app.xnovel.core.CoreAppConfig
import io.legado.app.xnovel.work.NovelMainActivity
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.OkApiSwitch
import io.legado.app.xnovel.work.api.ServerTokenErrorException
import io.legado.app.xnovel.work.api.resp.ComicBook
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.manager.ComicDownloadManager
import io.legado.app.xnovel.work.manager.NovelDownloadManager
import io.legado.app.xnovel.work.manager.UserCenterManager
import io.legado.app.xnovel.work.ui.activitys.AppSettingActivity
import io.legado.app.xnovel.work.ui.activitys.BookIntroduceActivity
import io.legado.app.xnovel.work.ui.activitys.UserActionActivity
import io.legado.app.xnovel.work.ui.activitys.comic.ComicReadActivity
import io.legado.app.xnovel.work.ui.dialogs.ConfirmDialogYesNo
import io.legado.app.xnovel.work.ui.dialogs.DialogUtils
import io.legado.app.xnovel.work.ui.dialogs.DownloadApkDialog
import io.legado.app.xnovel.work.ui.impl.ShareCallback
import io.legado.app.xnovel.work.utils.GotoUtil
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
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import xnovel.server.ServerStub
import java.io.File

/** Settings, the APK download, sharing a book, the dialog helpers and the navigation helpers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class SettingsDialogsTest {
    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ServerStub.start()
    }

    /** The latest toast's text: App.toast's own, or the message view of utilcode's toast. */
    private fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() }
        ?: @Suppress("DEPRECATION") ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * The failure message names the expected toast and the last one seen, since the wait itself
     * only yields false.
     */
    private fun waitToast(text: String) = assertTrue("toast $text, was ${lastToast()}", idleMainUntil { lastToast() == text })

    private fun <T : DialogFragment> FragmentActivity.dialog(tag: String): T {
        // Dialog fragments are added without blocking, so the tag is waited for before the cast.
        assertTrue(idleMainUntil { supportFragmentManager.findFragmentByTag(tag) != null })
        @Suppress("UNCHECKED_CAST") return supportFragmentManager.findFragmentByTag(tag) as T
    }

    /**
     * Works only for fragments whose dialog is a platform AlertDialog; any other dialog fails the
     * cast.
     */
    private fun alert(fragment: DialogFragment) = fragment.dialog as AlertDialog

    private fun host() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun settings() = Robolectric.buildActivity(AppSettingActivity::class.java).setup().get()

    /**
     * Reads the given activity's queue, or else the application's, for up to 3 s and returns null
     * when nothing started, which lets a test assert that no screen opened.
     */
    private fun nextStarted(activity: Activity? = null): Intent? {
        var intent: Intent? = null
        idleMainUntil(3_000) {
            intent = if (activity != null) shadowOf(activity).nextStartedActivity else shadowOf(app).nextStartedActivity
            intent != null
        }
        return intent
    }

    /**
     * Depth-first search that returns the first view of the class, checking the root itself first.
     */
    private fun <T : View> find(view: View, cls: Class<T>): T? = when {
        cls.isInstance(view) -> cls.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), cls) }
        else -> null
    }

    /** Each clear-cache button confirms, then clears its own cache; skin and night show the in-develop dialog. */
    @Test
    fun settingsClearEachCacheType() {
        val activity = settings()
        // One file in the novel cache and one in the comic cache; confirm rewrites both before
        // every click, so each button is judged on fresh files.
        val novel = File(NovelDownloadManager.getBookCacheFile(), "1/1.txt")
        val comic = File(ComicDownloadManager.cacheDir, "1/1.jpg")
        fun confirm(button: View, novelGone: Boolean, comicGone: Boolean) {
            listOf(novel, comic).forEach { it.parentFile!!.mkdirs(); it.writeText("x") }
            ShadowToast.reset()
            button.performClick()
            // The confirm dialog is tagged with the activity's name; its OK button runs the clear
            // for the button that opened it.
            activity.dialog<ConfirmDialogYesNo>("AppSettingActivity").requireView().findViewById<View>(R.id.tv_ok).performClick()
            waitToast("刪除結果：已清除成功")
            assertEquals(novelGone, !novel.exists())
            assertEquals(comicGone, !comic.exists())
        }
        confirm(activity.binding.clearNovelBookCache, novelGone = true, comicGone = false)
        confirm(activity.binding.clearComicBookCache, novelGone = false, comicGone = true)
        // Clear-all removes both files.
        confirm(activity.binding.clearAllBookCache, novelGone = true, comicGone = true)
        // nothing pending (an unknown type) reports a failure
        ShadowToast.reset()
        activity.confirmYes()
        waitToast("刪除結果：清除失敗")

        activity.binding.modePifu.performClick()
        // Dismissed and flushed so the night button's dialog is found new, not the old one under
        // the same tag.
        activity.dialog<DialogFragment>("InDevelopDialog").dismiss()
        activity.supportFragmentManager.executePendingTransactions()
        activity.binding.modeNight.performClick()
        activity.dialog<DialogFragment>("InDevelopDialog")
    }

    /** The statistics and host entries show only on the "Test" channel. */
    @Test
    fun testChannelEntries() {
        // On the default channel the host entry is hidden.
        assertEquals(View.GONE, settings().binding.tvHostUrl.visibility)
        // The channel is read from the UMENG_CHANNEL manifest metadata, changed here in the
        // package manager's stored info, so only activities built afterwards see Test.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData!!
            .putString("UMENG_CHANNEL", "Test")
        val activity = settings()
        assertEquals(View.VISIBLE, activity.binding.tvUmdata.visibility)
        assertEquals(OkApiSwitch.host, activity.binding.tvHostUrl.text.toString())
    }

    /** An app as new as the server's version gets the toast and no update dialog. */
    @Test
    fun versionUpToDate() {
        // Set before the activity is built, so versionText shows it and the check compares it with
        // the server's version.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "9.9.9"
        val activity = settings()
        assertEquals("9.9.9", activity.binding.versionText.text.toString())
        activity.binding.checkVersion.performClick()
        waitToast("当前已是最新版本，无需更新哦")
        // No update dialog fragment was added.
        assertNull(activity.supportFragmentManager.findFragmentByTag("NewVersionDialogFragment"))
    }

    /** An older app offers the new version; updating downloads the APK with progress and installs it. */
    @Test
    fun newerVersionDownloadsAndInstalls() {
        // FileDownloader's service runs in another process: hand Robolectric its binder
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        val component = ComponentName(app, FileDownloadService.SeparateProcessService::class.java)
        // Binding to that component now returns this binder, so the downloader talks to the
        // in-process service.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent().setComponent(component)))
        // Robolectric's disk reports no free space; the downloader checks it against the APK's length
        ShadowStatFs.registerStats(RxFileTool.getDiskCacheDir(app), 100, 100, 100)

        val activity = settings()
        activity.binding.checkVersion.performClick()
        // The update dialog is an AlertDialog whose message carries the server's release notes.
        val update = alert(activity.dialog("NewVersionDialogFragment"))
        assertEquals("新版本: 修复若干问题", shadowOf(update).message.toString())
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val download = activity.dialog<DownloadApkDialog>("DownloadApkDialog").requireView()
        // The cancel button showing the install label marks the end of the download; up to 15 s
        // are allowed.
        assertTrue(idleMainUntil(15_000) { download.findViewById<TextView>(R.id.cancel).text == "安装" })
        val progress = download.findViewById<TextView>(R.id.progress_text).text.toString()
        // Only the form and range of the progress text are checked, since the last reported
        // percent can vary.
        assertTrue(progress, Regex("下载中\\.\\.\\.(\\d+)%").matchEntire(progress)!!.groupValues[1].toInt() in 0..100)
        // When the download finishes, an install Intent is started with the APK MIME type and a
        // content URI under the FileProvider authority.
        val install = nextStarted(activity)!!
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("app.reader.example.fileProvider", install.data!!.authority)
        // The APK is saved as apk/1.apk in the disk cache directory with the stub's body as its
        // content.
        assertEquals("xnovel placeholder apk", File(RxFileTool.getDiskCacheDir(app), "apk/1.apk").readText())

        download.findViewById<View>(R.id.rl_downloadapk_browser).performClick()
        // The browser entry opens the server's download URL instead.
        assertEquals("${OkApiSwitch.host}/download/xnovel.apk", nextStarted(activity)!!.data.toString())
    }

    /** The card, QR code and blurred cover; WeChat missing gives its toast; a link share goes out; save picture. */
    @Test
    fun shareBook() {
        // The share dialog is built after the server config is loaded.
        CoreAppConfig.configSomeModel = runBlocking { OkApi.config_some() }.getOrThrow()
        val activity = host()
        val book = NovelBook().apply {
            name = "书名"; author = "作者"; category = "玄幻"; star = 85; is_finish = 1; icon = "${OkApiSwitch.host}/images/n1.png"
        }
        var result: String? = null
        DialogUtils.showShareDialog(activity.supportFragmentManager, ConvertBook(book), object : ShareCallback {
            override fun shareSuccess() { result = "success" }
            override fun shareFailure(msg: String) { result = msg }
        })
        val view = activity.dialog<DialogFragment>("showShareDialog").requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        // star 85 is shown as 8.5, and is_finish 1 as the finished label.
        assertEquals(listOf("书名", "作者", "玄幻", "8.5", "完结"),
            listOf(text(R.id.tv_book_name), text(R.id.tv_author), text(R.id.tv_category), text(R.id.tv_star), text(R.id.tv_state)))
        // The QR code and the blurred background load without blocking and are waited for.
        assertTrue(idleMainUntil { view.findViewById<ImageView>(R.id.iv_qrcode).drawable != null })
        assertTrue(idleMainUntil { view.findViewById<View>(R.id.rl_bg).background is BitmapDrawable })

        view.findViewById<View>(R.id.tv_wechat).performClick()
        // The messaging app is not installed here, so the callback gets the failure message.
        assertEquals("请先安装微信", lastToast())
        assertEquals("分享失敗", result)

        view.findViewById<View>(R.id.tv_share_link).performClick()
        assertEquals("success", result)
        // The link share is started for a result, so it is read from the activity's for-result
        // queue, not through nextStarted.
        val sent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("${OkApiSwitch.host}/page/share", sent.getStringExtra(Intent.EXTRA_TEXT))
        @Suppress("DEPRECATION")
        assertEquals("app.baoshubqg.com.fileProvider", sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        // Saving the picture needs storage permissions, granted here so the save can reach its
        // toast.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        view.findViewById<View>(R.id.tv_save_picture).performClick()
        assertEquals("图片已保存到相册", lastToast())

        // a comic cover that does not decrypt (the host answers the plain picture) leaves the placeholder
        val base = OkApiSwitch.host
        // The trailing # turns whatever path and query get appended to the host into a URL
        // fragment, so the cover request fetches the plain image itself.
        System.setProperty(OkApiSwitch.HOST_PROPERTY, "$base/images/n1.png#")
        val comicHost = host()
        DialogUtils.showShareDialog(comicHost.supportFragmentManager, ConvertBook(ComicBook().apply { icon = "images/c1.png" }), null)
        val comicView = comicHost.dialog<DialogFragment>("showShareDialog").requireView()
        // A condition that never holds just idles the main looper for 1.5 s so the cover load can
        // finish.
        idleMainUntil(1500) { false }
        // Restored before the assert, so a failing check does not leave the host changed for other
        // tests.
        System.setProperty(OkApiSwitch.HOST_PROPERTY, base)
        assertFalse(comicView.findViewById<View>(R.id.rl_bg).background is BitmapDrawable)
    }

    /** The nick dialog refuses an empty nick and hands on a new one; a logged-in read error reaches the server. */
    @Test
    fun dialogHelpers() {
        val activity = host()
        var nick: String? = null
        // The Consumer receives the nick only when the input is accepted.
        DialogUtils.showNickRenameDialog(activity.supportFragmentManager, "旧昵称", Consumer { nick = it })
        val rename = alert(activity.dialog("NickRenameDialog"))
        val edit = find(rename.window!!.decorView, EditText::class.java)!!
        assertEquals("旧昵称", edit.text.toString())
        // A single space counts as empty, so the input is trimmed before the check and the dialog
        // stays open.
        edit.setText(" ")
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("昵称不能为空", lastToast())
        assertNull(nick)
        assertTrue(rename.isShowing)
        edit.setText("新昵称")
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("新昵称", nick)

        // ConfirmDialogYesNo answers once: yes for its confirm button, no for its cancel button
        val recording = Robolectric.buildActivity(RecordingHost::class.java).setup().get()
        listOf(R.id.tv_ok, R.id.tv_cancel).forEach { button ->
            ConfirmDialogYesNo.newInstance("清除缓存", "").show(recording.supportFragmentManager, "confirm")
            recording.dialog<ConfirmDialogYesNo>("confirm").requireView().findViewById<View>(button).performClick()
            // Waiting for the tag to go away makes sure the dialog closed before the next one is
            // shown under the same tag.
            assertTrue(idleMainUntil { recording.supportFragmentManager.findFragmentByTag("confirm") == null })
        }
        // recording.answers collects one entry per dialog in order, so the OK and cancel buttons
        // give yes then no.
        assertEquals(listOf("yes", "no"), recording.answers)

        // Logged in first; the logged-out case is covered by tokenErrorSendsToLogin.
        login(activity)
        var dismissed = false
        DialogUtils.showReadErrorDialog(activity.supportFragmentManager, 1, 1, "书名", 1) { dismissed = true }
        // Item 0 is the first error reason; choosing it sends the report, shows the thanks toast
        // and runs the dismiss callback.
        shadowOf(alert(activity.dialog("ReadErrorDialog"))).clickOnItem(0)
        waitToast("感谢反馈，我们会尽快处理")
        assertTrue(dismissed)

        DialogUtils.showReadStarDialog(activity.supportFragmentManager, ConvertBook(NovelBook().apply { id = 1; name = "书名" }))
        alert(activity.dialog("ReadStarDialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitToast("感谢您的评分")
        // A rating shows its thanks toast and opens no screen.
        assertNull(nextStarted())
    }

    private fun login(owner: LifecycleOwner) {
        var done = false
        // The result arrives in the callback tied to the owner's lifecycle; done holds the test
        // until the user is stored.
        OkApi.login("reader", "pw", owner, Consumer { UserCenterManager.setUser(it); done = true })
        assertTrue(idleMainUntil { done })
    }

    /** A read error sent without a login gets the token error, which opens the login page. */
    @Test
    fun tokenErrorSendsToLogin() {
        val activity = host()
        DialogUtils.showReadErrorDialog(activity.supportFragmentManager, 1, 1, "书名", 1)
        shadowOf(alert(activity.dialog("ReadErrorDialog"))).clickOnItem(0)
        // With no user logged in, the server answers a token error and the app opens the login
        // page.
        assertEquals(UserActionActivity::class.java.name, nextStarted()!!.component!!.className)

        // Only a ServerTokenErrorException leads to login; any other exception returns false and
        // starts nothing.
        assertFalse(GotoUtil.gotoLoginIfTokenError(Exception("other"), true))
        assertNull(nextStarted())
        assertTrue(GotoUtil.gotoLoginIfTokenError(ServerTokenErrorException("登录已失效"), true))
        // The login page gets PageName.Login as a Serializable extra.
        assertEquals(UserActionActivity.PageName.Login, nextStarted()!!.getSerializableExtra("pageName"))
    }

    /** Each route lands on its screen with its extras; the shelf tab finishes the other screens; WeChat share. */
    @Test
    fun gotoRoutes() {
        GotoUtil.startBookIntroduceActivity(3, App.AppBookType.NOVEL_BOOK.name)
        nextStarted()!!.let {
            assertEquals(BookIntroduceActivity::class.java.name, it.component!!.className)
            assertEquals(3, it.getIntExtra("bookId", 0))
        }
        GotoUtil.startComicReadBookActivity(4, 5)
        nextStarted()!!.let {
            assertEquals(ComicReadActivity::class.java.name, it.component!!.className)
            assertEquals(5, it.getIntExtra("jumpToChapterId", 0))
            // The comic reader is started with FLAG_ACTIVITY_CLEAR_TOP, so if a reader is already
            // in the stack the screens above it are cleared.
            assertTrue(it.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        }
        GotoUtil.startPureReadBookActivity(6, "书名", chapter_id = 7)
        nextStarted()!!.let {
            assertEquals("io.legado.app.ui.book.read.pure.PureReadBookActivity", it.component!!.className)
            // The pure reader receives the chapter as the chapter_id extra.
            assertEquals(7, it.getIntExtra("chapter_id", 0))
        }

        val main = Robolectric.buildActivity(NovelMainActivity::class.java).setup().get()
        val settings = settings()
        // Going to the shelf tab finishes the settings screen while the main screen stays open.
        GotoUtil.gotoTabWithSj()
        assertTrue(settings.isFinishing)
        assertFalse(main.isFinishing)

        // The share is refused while com.tencent.mm is absent; once a package of that name is
        // installed, it starts an Intent aimed at that package.
        assertFalse(GotoUtil.gotoWeiXinShare(main, "t"))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        assertTrue(GotoUtil.gotoWeiXinShare(main, "t"))
        assertEquals("com.tencent.mm", nextStarted(main)!!.`package`)
    }
}
