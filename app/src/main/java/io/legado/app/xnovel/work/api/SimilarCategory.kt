/*
 * Fetches similar-category data on the IO dispatcher after logging the ids and final URL; bookId
 * is only logged, never sent.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import io.legado.app.xnovel.core.utils.LoggerUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun similarCategory(categoryId: Int, bookId: Int): Response {
    // Random value in [0, 10); toInt truncates it to 0–9 for the query string, so 7.3 gives "?7".
    val randomSize = Math.random() * 10

    LoggerUtil.out("category_id $categoryId book_id$bookId randomSize$randomSize")

    LoggerUtil.out("${OkApiSwitch.host}/cdn/category/similar/$categoryId.html?${randomSize.toInt()}")
    return withContext(Dispatchers.IO) {
        OkGo.get<String>("${OkApiSwitch.host}/cdn/category/similar/$categoryId.html?${randomSize.toInt()}")
            .execute()
    }
}
