/*
 * Calls the ComicBook-DecodeImage endpoint with the content key URL-encoded as UTF-8 and sent as
 * "path". The blocking GET runs on the IO dispatcher, and the raw response is returned.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import java.net.URLEncoder
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun decodeImage(contentKey: String): Response = withContext(Dispatchers.IO) {
    OkGo.get<String>("${OkApiSwitch.host}/api/ComicBook-DecodeImage")
        .params("path", URLEncoder.encode(contentKey, Charsets.UTF_8.name())).execute()
}
