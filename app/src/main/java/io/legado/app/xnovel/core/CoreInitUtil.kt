/*
 * Wires third-party components at app start: ARouter gets a hand-built route group from the routes
 * table, then FileDownloader and OkApi are set up against the application. Navigation by path, as
 * ARouterUtil does it, finds only the paths listed in routes, so a new screen needs an entry here.
 * thirdComponentInitial has to run before any navigation or OkApi request, because OkApi.init
 * installs the token header on the HTTP client; thirdComponentRelease undoes the ARouter part.
 */
package io.legado.app.xnovel.core

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.liulishuo.filedownloader.FileDownloader
import io.legado.app.App
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.book.read.pure.PureReadBookActivity
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.ui.activitys.*
import io.legado.app.xnovel.work.ui.activitys.comic.ComicReadActivity

object CoreInitUtil {

    /** The app's ARouter routes (no arouter-compiler here: the table is written out). */
    private val routes: Map<String, Class<out Activity>> = mapOf(
        "/activity/UserActionActivity" to UserActionActivity::class.java,
        "/activity/BookIntroduceActivity" to BookIntroduceActivity::class.java,
        "/activity/BookCommentActivity" to BookCommentActivity::class.java,
        "/activity/ChapterListActivity" to ChapterListActivity::class.java,
        "/activity/ComicBookChapterListActivity" to ComicBookChapterListActivity::class.java,
        "/activity/CategoryActivity" to CategoryActivity::class.java,
        "/activity/SearchActivity" to SearchActivity::class.java,
        "/activity/comic/ComicReadBookActivity" to ComicReadActivity::class.java,
        "/activity/PureReadBookActivity" to PureReadBookActivity::class.java,
        "/activity/ReadBookActivity" to ReadBookActivity::class.java,
        "/activity/AppSettingActivity" to AppSettingActivity::class.java,
        "/activity/FeedbackActivity" to FeedbackActivity::class.java,
        "/activity/CommonWebActivity" to CommonWebActivity::class.java,
        "/activity/AboutActivity" to AboutActivity::class.java,
    )

    fun thirdComponentInitial() {
        val app = App.application
        ARouter.init(app)
        // The loader fills ARouter's atlas with one activity RouteMeta per entry, and the group is
        // the first path segment: "/activity/comic/ComicReadBookActivity".split("/") gives ["",
        // "activity", "comic", …], so index 1 is "activity" for every path here.
        ARouter.getInstance().addRouteGroup(IRouteGroup { atlas ->
            routes.forEach { (path, clazz) ->
                atlas[path] = RouteMeta.build(RouteType.ACTIVITY, clazz, path, path.split("/")[1], null, -1, Int.MIN_VALUE)
            }
        })
        FileDownloader.setup(app)
        OkApi.init(app)
    }

    fun thirdComponentRelease() {
        ARouter.getInstance().destroy()
    }

    /** A `<meta-data>` value of the application (e.g. UMENG_CHANNEL), or null. */
    fun getAppMetaData(context: Context, key: String): String? {
        // A manifest value that is not a string, such as the integer 5, comes back as "5"; an app
        // with no meta-data at all gives null.
        return context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()
    }
}
