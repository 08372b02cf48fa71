package io.legado.app

import android.content.Context
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import io.legado.app.xnovel.core.CoreApplicationManager
import io.legado.app.xnovel.work.api.resp.SJBeanDefault
import io.legado.app.xnovel.work.ui.dialogs.BookSettingDialog
import io.legado.app.xnovel.work.ui.dialogs.BookSettingEvent
import io.legado.app.xnovel.work.ui.dialogs.ConfirmDialogYesNo
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main Looper (Robolectric's paused mode) until [done] or the timeout: for work that other threads post
 * back. idleFor also moves the clock on, which runs messages posted with a delay.
 */
fun idleMainUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (done()) return true
        Thread.sleep(10)
    }
    return done()
}

/**
 * ARouter.init finds route classes by scanning the APK's dex files, which Robolectric has not. When the app version
 * is unchanged and debug is off, init reads the class list the last scan left in SharedPreferences: seed it with
 * arouter-api's own route classes.
 */
fun seedARouterRouteCache(context: Context) {
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit()
        .putStringSet("ROUTER_MAP", setOf(
            "com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter\$\$Providers\$\$arouterapi"))
        .putString("LAST_VERSION_NAME", info.versionName)
        .putInt("LAST_VERSION_CODE", @Suppress("DEPRECATION") info.versionCode)
        .commit()
}

/**
 * Robolectric's application for the tests (found by name beside App): the ARouter cache is seeded first, and the
 * activity registry, static across tests in one JVM, starts empty as in a new process.
 */
class TestApp : App() {
    override fun onCreate() {
        seedARouterRouteCache(this)
        CoreApplicationManager.activitys.clear()
        super.onCreate()
    }
}

/** The server replacement (stubs/server): `TestServer.start()` runs it and points the app at it. */
typealias TestServer = xnovel.server.ServerStub

/** A host activity that records what its dialogs hand back to it. */
class RecordingHost : FragmentActivity(), BookSettingDialog.CallBack, ConfirmDialogYesNo.ConfirmResult {
    val answers = mutableListOf<String>()
    override fun onBookSettingClick(event: BookSettingEvent, bean: SJBeanDefault) { answers += event.name }
    override fun confirmYes() { answers += "yes" }
    override fun confirmNo() { answers += "no" }
}
