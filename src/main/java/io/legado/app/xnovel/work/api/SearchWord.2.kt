package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * Takes no parameters; the POST body is empty. The caller closes the Response.
 */
suspend fun searchWord(): Response {
    return OkGo.post<String>("${OkApiSwitch.host}/api/category-searchWord").execute()
}
