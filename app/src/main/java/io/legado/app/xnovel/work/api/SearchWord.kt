/*
 * Fetches search words with a POST that carries no parameters; the comic call switches to the IO
 * dispatcher, while the category call blocks its caller's thread.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun searchWord(): Response = withContext(Dispatchers.IO) {
    OkGo.post<String>("${OkApiSwitch.host}/api/ComicBookSearch-SearchWord")
        .execute()
}

suspend fun categorySearchWord(): Response {
    return OkGo.post<String>("${OkApiSwitch.host}/api/category-searchWord").execute()
}
