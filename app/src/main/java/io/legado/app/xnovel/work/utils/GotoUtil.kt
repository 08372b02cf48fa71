/*
 * Navigation and sharing helpers. Most methods pack their arguments into a Bundle under fixed
 * string keys and start an activity by route path through ARouterUtil, so those keys must match
 * what the target activities read. The login helpers route to UserActionActivity on the Login
 * page, and gotoLoginIfTokenError lets error handlers turn a token exception into that redirect.
 * The share helpers build ACTION_SEND intents and, when a target app is named, first check the
 * PackageManager's installed-package list.
 */
package io.legado.app.xnovel.work.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus

import io.legado.app.R
import io.legado.app.help.LifecycleHelp
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.utils.ARouterUtil
import io.legado.app.xnovel.core.utils.LoggerUtil
import io.legado.app.xnovel.work.NovelMainActivity
import io.legado.app.xnovel.work.api.ServerTokenErrorException
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.ui.activitys.UserActionActivity.PageFrom
import io.legado.app.xnovel.work.ui.activitys.UserActionActivity.PageName

import java.io.File

object GotoUtil {

    /**
     * pageFrom defaults to PageFrom.Null; both values are stored with putSerializable under
     * "pageName" and "pageFrom".
     */
    fun gotoUserActionActivity(
        pageName: PageName,
        pageFrom: PageFrom = PageFrom.Null
    ) {
        val bundle = Bundle().apply {
            putSerializable("pageName", pageName)
            putSerializable("pageFrom", pageFrom)
        }
        ARouterUtil.startActivity("/activity/UserActionActivity", bundle)
    }

    /**
     * Only "pageName" is put here, so unlike gotoUserActionActivity the bundle has no "pageFrom"
     * entry. The toast is shown before navigation only when showToast is true.
     */
    fun gotoLogin(showToast: Boolean) {
        if (showToast) {
            CompatUtil.showToastNative("请先登录!")
        }
        val bundle = Bundle().apply {
            putSerializable("pageName", PageName.Login)
        }
        ARouterUtil.startActivity("/activity/UserActionActivity", bundle)
    }

    /**
     * Returns true only for ServerTokenErrorException, after starting the login page; any other
     * error returns false and is left to the caller.
     */
    fun gotoLoginIfTokenError(error: Throwable, showToast: Boolean): Boolean {
        return if (error is ServerTokenErrorException) {
            gotoLogin(showToast)
            true
        } else false
    }

    fun startBookIntroduceActivity(book_id: Int, bookType: String) {
        val bundle = Bundle().apply {
            putInt("bookId", book_id)
            putString("argumentBookType", bookType)
        }
        ARouterUtil.startActivity("/activity/BookIntroduceActivity", bundle)
    }

    fun startComicReadBookActivity(bookId: Int) {
        val bundle = Bundle().apply {
            putInt("bookId", bookId)
        }
        // With FLAG_ACTIVITY_CLEAR_TOP, if this reader is already in the task, the activities
        // above it are cleared and that instance is reused instead of stacking a second reader.
        ARouterUtil.startActivity("/activity/comic/ComicReadBookActivity", bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    /**
     * Same as the one-argument overload, but also passes the chapter to open under
     * "jumpToChapterId".
     */
    fun startComicReadBookActivity(bookId: Int, chapterId: Int) {
        val bundle = Bundle().apply {
            putInt("bookId", bookId)
            putInt("jumpToChapterId", chapterId)
        }
        ARouterUtil.startActivity("/activity/comic/ComicReadBookActivity", bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    /**
     * 开启纯阅读模式
     */
    fun startPureReadBookActivity(book: NovelBook, chapter_id: Int = -1, chapter_list_position: Int) {
        // The whole book is serialized with Gson into "book_json" next to the separate id and name
        // fields. chapter_list_position has no default, so a caller that omits chapter_id must
        // name it.
        startPureReadBookActivity(book.id, book.name, book.is_local_file, book.local_file_url, Gson().toJson(book), chapter_id, chapter_list_position)
    }

    /**
     * 开启纯阅读模式
     */
    fun startPureReadBookActivity(
        book_id: Int,
        book_name: String = "",
        is_local_file: Boolean = false,
        local_file_url: String = "",
        book_json: String = "",
        chapter_id: Int = -1,
        chapter_list_position: Int = -1
    ) {
        // Default values (-1 ids, empty strings, false) are put into the bundle as they are, so
        // the reader activity always finds every key.
        LoggerUtil.out("startPureReadBookActivity book_id=" + book_id + "," + "book_name=" + book_name + "," + "chapter_id=" + chapter_id)
        val bundle = Bundle().apply {
            putInt("book_id", book_id)
            putString("book_name", book_name)
            putString("local_file_url", local_file_url)
            putBoolean("is_local_file", is_local_file)
            putString("book_json", book_json)
            putInt("chapter_id", chapter_id)
            putInt("chapter_list_position", chapter_list_position)
        }
        ARouterUtil.startActivity("/activity/PureReadBookActivity", bundle)
    }

    fun gotoTabWithSj() {
        // Finishes every tracked activity that is not a NovelMainActivity, then posts tab index 0
        // on "MAIN_TAB_SWITCH" so the remaining main screen can switch to that tab.
        for (activity in LifecycleHelp.activities) {
            if (activity.get() !is NovelMainActivity) {
                ARouterUtil.finishActivity(activity.get())
            }
        }
        val tabWithSj = 0
        LiveEventBus.get<Int>("MAIN_TAB_SWITCH").post(tabWithSj)
    }

    fun gotoSystemShare(fragment: Fragment, shareText: String) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        // The chooser title is the share text itself. The intent names no package, so any app that
        // accepts plain text is offered.
        fragment.startActivity(Intent.createChooser(shareIntent, shareText))
    }

    fun gotoSystemShare(activity: Activity, shareText: String) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        activity.startActivity(Intent.createChooser(shareIntent, shareText))
    }

    fun shareApp(
        fragment: Fragment,
        packageName: String?,
        shareText: String,
        imageFile: File,
        resultLauncher: ActivityResultLauncher<Intent>
    ): Boolean {
        // A null or empty packageName skips the install check. The intent is then left without a
        // target package, so the system decides which app handles it.
        if (!packageName.isNullOrEmpty()) {
            val isExist = isAppInstalled(fragment.requireActivity(), packageName)
            if (!isExist) {
                // Two specific package names each get their own message resource; any other
                // package gets the generic message.
                val uninstallMessage = when (packageName) {
                    "com.tencent.mm" -> fragment.getString(R.string.wechat_uninstall_message)
                    "com.tencent.mobileqq" -> fragment.getString(R.string.qq_uninstall_message)
                    else -> fragment.getString(R.string.app_uninstall_message)
                }
                CompatUtil.showToastNative(uninstallMessage)
                return false
            }
        }
        //由文件得到uri
        val imageUri =
            FileProvider.getUriForFile(fragment.requireActivity(), "app.baoshubqg.com.fileProvider", imageFile)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            // Grants the receiver read access to the content URI; without it the target app cannot
            // open the image.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, imageUri)
            putExtra(Intent.EXTRA_TEXT, shareText)
            `package` = packageName
        }
        // Launched through the caller's ActivityResultLauncher, so the caller's result callback
        // runs when the share returns. true only means the intent was launched.
        resultLauncher.launch(shareIntent)
        return true
    }

    fun gotoWeiXinShare(activity: Activity, shareText: String): Boolean {
        val isExist = isWeixinAvilible(activity)
        if (!isExist) {
            CompatUtil.showToastNative("请先安装微信")
            return false
        }
        val shareIntent = Intent()
        shareIntent.apply {
            action = Intent.ACTION_SEND
            `package` = "com.tencent.mm"
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        // Starts the target directly with no chooser. This relies on the install check above,
        // since no activity would match an uninstalled package.
        activity.startActivity(shareIntent)
        return true
    }

    /**
     * 判断微信是否安装
     */
    fun isWeixinAvilible(context: Context): Boolean {
        // Scans the full installed-package list and returns on the first exact match. On Android
        // 11 and later, this list only holds packages visible to this app.
        var packageName: String
        val packageManager = context.packageManager// 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (i in pinfo.indices) {
                packageName = pinfo[i].packageName
                if (packageName == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 判断应用是否安装
     */
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        // A null packageName never equals a listed name, so it yields false.
        var packageManagerPackageName: String
        val packageManager = context.packageManager// 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (i in pinfo.indices) {
                packageManagerPackageName = pinfo[i].packageName
                if (packageManagerPackageName == packageName) {
                    return true
                }
            }
        }
        return false
    }
}
