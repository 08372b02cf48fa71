/*
 * Calls ComicBookSearch-Tags with a parameterless blocking GET on Dispatchers.IO and returns the
 * unread response.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun tags(): Response = withContext(Dispatchers.IO) {
    OkGo.get<String>("${OkApiSwitch.host}/api/ComicBookSearch-Tags").execute()
}
