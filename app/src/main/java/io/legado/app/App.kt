/*
 * Sets up process-wide state at start: it stores the App instance, registers it with splitties and
 * utilcode, makes one reusable Toast, then hands off to CoreApplicationManager, which is also told
 * of terminate. appBookType is kept under the "appBookType" key of the private "app" preferences,
 * and a stored name that is not an enum constant makes valueOf throw.
 */
package io.legado.app

import android.annotation.SuppressLint
import android.app.Application
import android.widget.Toast
import com.blankj.utilcode.util.Utils
import io.legado.app.xnovel.core.CoreApplicationManager
import splitties.init.injectAsAppCtx

open class App : Application() {

    enum class AppBookType { NOVEL_BOOK, COMIC_BOOK }

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else, since the appBookType accessors and appDb read this
        // lateinit field.
        application = this
        // No manifest merger here: the libraries' own init providers (splitties, utilcode) are started by hand.
        injectAsAppCtx()
        Utils.init(this)
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT)
        CoreApplicationManager.applicationOnCreate(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        CoreApplicationManager.applicationOnTerminate(this)
    }

    companion object {
        lateinit var application: App

        @SuppressLint("StaticFieldLeak")
        lateinit var toast: Toast

        /** 当前书籍类型(小说 | 漫画), kept across starts */
        var appBookType: AppBookType
            get() = AppBookType.valueOf(
                application.getSharedPreferences("app", MODE_PRIVATE)
                    .getString("appBookType", AppBookType.NOVEL_BOOK.name)!!
            )
            set(value) {
                application.getSharedPreferences("app", MODE_PRIVATE).edit()
                    .putString("appBookType", value.name).apply()
            }

        fun appBookTypeIsNovel(): Boolean = appBookType == AppBookType.NOVEL_BOOK
    }
}
