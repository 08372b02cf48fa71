package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

/**
 * Same name parameter as search, but sent to the SearchTips endpoint.
 */
suspend fun searchTips(name: String): Response = withContext(Dispatchers.IO) {
    OkGo.get<String>("${OkApiSwitch.host}/api/ComicBookSearch-SearchTips")
        .params("name", name).execute()
}
