/*
 * Gathers the app-wide helpers the novel and comic screens share: unit and resource lookups
 * against the Application context, toasts, deleting a stored book, reloading open reader screens
 * after a source switch, matching channel names, and building policy page URLs. The toast helpers,
 * the reload helpers and the URL getters each resolve their inputs when called and cache nothing,
 * so they reflect whatever App, LifecycleHelp and CoreAppConfig hold at that moment. The channel
 * checks are plain exact-match lookups against fixed lists.
 */
package io.legado.app.xnovel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.legado.app.App
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.help.LifecycleHelp
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.utils.runOnUI
import io.legado.app.xnovel.core.CoreAppConfig
import io.legado.app.xnovel.core.CoreInitUtil
import io.legado.app.xnovel.core.utils.LoggerUtil
import io.legado.app.xnovel.work.api.OkApiSwitch
import io.legado.app.xnovel.work.api.resp.ConfigSomeModel
import io.legado.app.xnovel.work.ui.activitys.comic.ComicReadActivity
import io.legado.app.xnovel.work.ui.dialogs.DialogUtils
import splitties.init.appCtx

object CompatUtil {
    @JvmStatic
    val application: Application
        get() = App.application

    @JvmStatic
    fun dip2px(dpValue: Float): Float {
        // The result is dpValue times the screen density plus 0.5, so a caller that truncates to
        // Int gets the rounded value. For example, 10dp at a density of 2.75 gives 27.5 + 0.5 =
        // 28.0.
        val scale = application.resources.displayMetrics.density
        return dpValue * scale + 0.5f
    }
    @JvmStatic
    fun getColor(color: Int): Int {
        return ContextCompat.getColor(application, color)
    }
    @JvmStatic
    fun getDivider(): Drawable {
        // The !! turns a missing drawable into an immediate NullPointerException rather than
        // handing back null.
        return ContextCompat.getDrawable(application, R.drawable.novel_divider_hor)!!
    }
    @JvmStatic
    fun getLayout(res:Int,root: ViewGroup?,attachRoot: Boolean=false):View{
        return LayoutInflater.from(application).inflate(res,root,attachRoot)
    }
    @JvmStatic
    fun toastDeveloper(context: Context) {
        if (context is FragmentActivity){
            DialogUtils.showInDevelopDialog(context.supportFragmentManager)
        }
    }
    @JvmStatic
    fun showToast(content:String) {
        showToastNative(content)
    }
     @JvmStatic
     fun showToastNative(content:String){
         runOnUI {
             // Reuses the single shared App.toast and only replaces its text, so a message sent
             // while one is still visible changes that toast instead of stacking a second one.
             App.toast.apply {
                 setText(content)
                 show()
             }
         }
         // This log line runs on the calling thread, outside the runOnUI block.
         LoggerUtil.out("showToastNative:$content")
    }
    fun showDebugToast(content:String){
        CoreInitUtil.getAppMetaData(application,"UMENG_CHANNEL") == "Test"
    }
   suspend fun delBook(bookId:Any?) {
        // A null id returns without touching the database. Any other value is passed through
        // toString, so an Int 12 and the string "12" look up the same book, and an id with no
        // stored book is silently ignored.
        if (bookId != null){
            val book=appDb.bookDao.getBook(bookId.toString())
            if (book != null){
                appDb.bookDao.delete(book)
            }
        }

    }
    /**
     * 书源切换后, 已打开的小说阅读页重新加载
     */
    fun loadBookSource() {
        reloadOpened(ReadBookActivity::class.java)
    }

    /**
     * 漫画书源切换后, 已打开的漫画阅读页重新加载
     */
    fun loadComicBookSource() {
        reloadOpened(ComicReadActivity::class.java)
    }

    private fun reloadOpened(clazz: Class<out Activity>) {
        runOnUI {
            // LifecycleHelp keeps references that may already be cleared, so mapNotNull drops
            // those. isInstance also matches subclasses, and recreate runs inside runOnUI.
            LifecycleHelp.activities.mapNotNull { it.get() }.filter { clazz.isInstance(it) }.forEach { it.recreate() }
        }
    }
    fun toastLocalBookFeatureBlock(context: Context){
        Toast.makeText(context,"本地TXT不支持该功能", Toast.LENGTH_SHORT).show()
    }
    fun isNeedCheckPrivacyAgree(channel:String):Boolean{
        // Matching is exact and case-sensitive. Several names also appear in other lists, such as
        // "baidu_1" in the default list and "sm1" in the 9x list, so one channel can pass several
        // of these checks.
        val strArr: Array<String> = arrayOf("vivo1", "baidu_1", "baidu3_1", "baidu3_2", "baidu3_3", "sm1", "baoshu_baidu1", "baoshu_baidu2", "baoshu_baidu3", "baoshu_baidu4", "baoshu_sm1", "baoshu_sogo1")
        strArr.forEach {
            if (channel == it){
                return true
            }
        }
        return false
    }
    fun isDefaultChannel(channel:String):Boolean{

        val strArr: Array<String> = arrayOf("qihu", "meizu", "lenovo", "samsung", "baidu", "h5", "xianyu", "sogou_1", "baidu_1", "toutiao_1", "Two")
        strArr.forEach {
            if (channel == it){
                return true
            }
        }
        return false
    }
    fun isPureChannel(channel:String):Boolean{
        val strArr: Array<String> = arrayOf("qihu1", "meizu1", "lenovo1", "samsung1", "baidu1", "oppo1")
        strArr.forEach {
            if (channel == it){
                return true
            }
        }
        return false
    }
    fun isFreeChannel(channel:String):Boolean{
        val strArr: Array<String> = arrayOf("qihu2", "meizu2", "lenovo2", "samsung2", "baidu2")
        strArr.forEach {
            if (channel == it){
                return true
            }
        }
        return false
    }
    fun is9xChannel(channel:String):Boolean{
        val strArr: Array<String> = arrayOf("_9x","sogo3_1", "baidu3_1", "baidu3_2", "baidu3_3", "zhihu3_1", "toutiao3_1", "sm1")
        strArr.forEach {
            if (channel == it){
                return true
            }
        }
        // Any default channel also counts here, so "baidu" returns true even though it is not in
        // the list above.
        if (isDefaultChannel(channel)) {
            return true
        }
        return false
    }
    fun isBaoShuChannel(channel:String):Boolean{
        val strArr: Array<String> = arrayOf("baoshu_baidu1", "baoshu_baidu2", "baoshu_baidu3", "baoshu_baidu4", "baoshu_sm1", "baoshu_sogo1")
        strArr.forEach {
            if (channel == it){
                return true
            }
        }
        return false
    }
    val isTestChannel:Boolean
        get() = CoreInitUtil.getAppMetaData(application,"UMENG_CHANNEL") == "Test"

    val appName:String
        get() = appCtx.applicationInfo.loadLabel(appCtx.packageManager).toString()
    val privacyUrl:String
        get(){
            // The host-based path is used only while CoreAppConfig has no config. Once a config is
            // loaded, its privacy URL is used with the app label appended as the appname query,
            // and this getter rebuilds the string on every read, as do userUrl and passUrl.
            var url = "${OkApiSwitch.host}/h5/privacy"
            val configSomeModel: ConfigSomeModel? = CoreAppConfig.configSomeModel
            if (configSomeModel != null){
                url = configSomeModel.privacy_xy_url+"?appname=${appName}"
            }
            return url
        }
    val userUrl:String
        get(){
            var url = "${OkApiSwitch.host}/h5/privacyUser"
            val configSomeModel: ConfigSomeModel? = CoreAppConfig.configSomeModel
            if (configSomeModel != null){
                url = configSomeModel.user_test_url+"?appname=${appName}"
            }
            return url
        }
    val passUrl:String
        get(){
            var url = "${OkApiSwitch.host}/h5/privacyPass"
            val configSomeModel: ConfigSomeModel? = CoreAppConfig.configSomeModel
            if (configSomeModel != null){
                url = configSomeModel.pass_xy_url+"?appname=${appName}"
            }
            return url
        }
}
