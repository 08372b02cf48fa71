/*
 * Tracks every activity of the app by registering itself for lifecycle callbacks in
 * applicationOnCreate and adding each created activity to a CopyOnWriteArrayList in creation
 * order. The first entry is treated as the stack bottom and the last as the stack top. Activities
 * created before applicationOnCreate runs are never recorded. When the last recorded activity is
 * destroyed, the comic download notification is cancelled.
 */
package io.legado.app.xnovel.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.legado.app.xnovel.work.manager.ComicDownloadManager
import java.util.concurrent.CopyOnWriteArrayList

object CoreApplicationManager : Application.ActivityLifecycleCallbacks{
    internal val activitys = CopyOnWriteArrayList<Activity>()

    @JvmStatic
    fun applicationOnCreate(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
        CoreInitUtil.thirdComponentInitial()


    }

    @JvmStatic
    fun applicationOnTerminate(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
        CoreInitUtil.thirdComponentRelease()
    }

    @JvmStatic
    fun getStackTopActivity(): Activity {
        // last() and first() throw NoSuchElementException when no activity is recorded.
        return activitys.last()
    }

    @JvmStatic
    fun getStackBottomActivity(): Activity {
        return activitys.first()
    }

    @JvmStatic

    fun getStackActivity(className:Class<*>): Activity? {
        activitys.forEach {
            // Names are compared exactly, so a subclass instance does not match, and the oldest
            // matching activity wins.
            if (it.javaClass.name == className.name){
                return it
            }
        }
        return null
    }

    @JvmStatic
    fun finishAllActivity() {
        // The iterator works on a snapshot of the CopyOnWriteArrayList, so removals made by
        // onActivityDestroyed during this loop cannot throw ConcurrentModificationException.
        for (activity in activitys) {
            activity.finish()
        }
    }





    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activitys.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activitys.remove(activity)
        // Runs once the list empties, which means no recorded activity remains alive.
        if (activitys.size == 0){
            ComicDownloadManager.cancelNotification()
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }
}
