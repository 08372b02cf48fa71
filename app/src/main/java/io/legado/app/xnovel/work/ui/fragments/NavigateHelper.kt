/*
 * Wraps ARouter paths as destinations that each start their activity with an empty bundle.
 */
package io.legado.app.xnovel.work.ui.fragments

import android.os.Bundle
import io.legado.app.xnovel.core.utils.ARouterUtil

/**
 * 页面跳转: 每个目的地是一条 ARouter 路由
 */
object NavigateHelper {

    class Destination(private val path: String) {
        fun navigate() = ARouterUtil.startActivity(path, Bundle())
    }

    object Xnovel {
        /**
         * Opens the search activity through its route.
         */
        val search = Destination("/activity/SearchActivity")
    }
}
