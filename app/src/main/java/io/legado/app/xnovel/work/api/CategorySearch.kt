/*
 * Searches by name through one synchronous GET request and returns the raw OkHttp response unread.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 漫画搜索
 * @param name 漫画名称
 */
fun categorySearch(name: String): Response {
    return OkGo.get<Response>(OkApiSwitch.host + "/api/category-search")
            .params("name", name)
            .execute()
}
