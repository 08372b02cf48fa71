package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 书评列表
 * @param bid 漫画id
 * @param type 1最热 2最新
 * @param chapter 章节
 * @param page 页数
 */
fun bookTalkList(bid: Int, type: Int, chapter: Int, page: Int, limit: Int, order: Int): Response {
    // Every parameter is always sent as given, even zero; page, limit and order are not
    // range-checked here.
    return OkGo.get<Response>(OkApiSwitch.host + "/api/bookTalk-list")
            .params("bid", bid)
            .params("type", type)
            .params("chapter", chapter)
            .params("page", page)
            .params("limit", limit)
            .params("order", order)
            .execute()
}
