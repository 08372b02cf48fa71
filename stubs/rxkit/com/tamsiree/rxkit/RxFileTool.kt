// Stand-in for RxKit's RxFileTool (com.tamsiree:RxKit, not served by Maven Central): only the member the app calls.
package com.tamsiree.rxkit

import android.content.Context

object RxFileTool {
    /** The app's cache folder: the external one when there is one, else the internal one. */
    @JvmStatic
    fun getDiskCacheDir(context: Context): String = (context.externalCacheDir ?: context.cacheDir).path
}
