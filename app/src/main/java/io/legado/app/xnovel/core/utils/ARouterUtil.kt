/*
 * Starts ARouter routes from the application context with extras and flags, so callers need no
 * Activity; finishActivity ignores null.
 */
package io.legado.app.xnovel.core.utils

import android.app.Activity
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import io.legado.app.App

object ARouterUtil {
    fun startActivity(path: String, bundle: Bundle, flags: Int = 0) {
        ARouter.getInstance().build(path).with(bundle).withFlags(flags).navigation(App.application)
    }

    fun finishActivity(activity: Activity?) {
        activity?.finish()
    }
}
