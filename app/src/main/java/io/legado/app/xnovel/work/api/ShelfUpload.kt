/*
 * Posts the JSON string as form field "json" to ComicBookShelf-Upload, running the blocking call
 * on Dispatchers.IO and returning the raw response.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun shelfUpload(json: String): Response = withContext(Dispatchers.IO) {
    OkGo.post<String>("${OkApiSwitch.host}/api/ComicBookShelf-Upload")
        .params("json", json).execute()
}
