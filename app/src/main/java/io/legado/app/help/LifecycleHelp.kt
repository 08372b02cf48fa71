package io.legado.app.help

import android.app.Activity
import io.legado.app.xnovel.core.CoreApplicationManager
import java.lang.ref.WeakReference

/**
 * Reads the one activity list that CoreApplicationManager keeps (oldest first), each entry
 * handed out as a weak reference.
 */
object LifecycleHelp {
    val activities: List<WeakReference<Activity>>
        get() = CoreApplicationManager.activitys.map { WeakReference(it) }
}
