/*
 * Fetches one book's info with a blocking GET; the id forms part of the URL path.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 获取小说信息
 */
fun bookInfo(bookId:Int): Response {
    return OkGo.get<String>(OkApiSwitch.host + "/cdn/book/info/$bookId.html")
        .execute()
}
