/*
 * Posts the JSON string as form field "json" to the bookShelf-upload endpoint, running the
 * blocking call on Dispatchers.IO and returning the raw response.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun bookShelfUpload(json: String): Response = withContext(Dispatchers.IO) {
    OkGo.post<String>("${OkApiSwitch.host}/api/bookShelf-upload")
        .params("json", json).execute()
}
