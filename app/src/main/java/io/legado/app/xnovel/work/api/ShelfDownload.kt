/*
 * Calls ComicBookShelf-Download with a parameterless blocking GET on Dispatchers.IO and returns
 * the raw response.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun shelfDownload(): Response = withContext(Dispatchers.IO) {
    OkGo.get<String>("${OkApiSwitch.host}/api/ComicBookShelf-Download").execute()
}
