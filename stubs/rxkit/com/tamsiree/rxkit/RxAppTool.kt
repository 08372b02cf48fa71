// Stand-in for RxKit's RxAppTool (com.tamsiree:RxKit, not served by Maven Central): only the member the app calls.
package com.tamsiree.rxkit

import android.content.Context

object RxAppTool {
    /** The versionName of the app's package. */
    @JvmStatic
    fun getAppVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
