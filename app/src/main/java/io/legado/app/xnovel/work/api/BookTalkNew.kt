package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 发表书评
 * @param bid 漫画id
 * @param chapter 章节id
 * @param content 内容
 * @param type 1字段 2图片
 */
fun bookTalkNew(bid: Int, chapter: Int, content: String, type: Int): Response {
    // Content is sent unchanged; type must say how the server reads it, with 2 meaning an image.
    return OkGo.post<Response>(OkApiSwitch.host + "/api/bookTalk-new")
            .params("bid", bid)
            .params("chapter", chapter)
            .params("content", content)
            .params("type", type)
            .execute()
}
