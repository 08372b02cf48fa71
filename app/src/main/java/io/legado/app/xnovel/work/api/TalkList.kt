package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 获取评论列表
 * @param bid 书籍id
 * @param type 评论类型
 * @param chapter 章节id
 * @param page 分页页码
 * @param limit 每页条数
 * @param order 排序类型
 */
fun talkList(bid:Int,type:Int,chapter:Int,page:Int,limit:Int,order:Int): Response {
    // GET, so all six values go in the query string; this blocks, so keep it off the main thread.
    return OkGo.get<String>(OkApiSwitch.host + "/api/ComicBookTalk-List")
        .params("bid", bid)
        .params("type", type)
        .params("chapter", chapter)
        .params("page", page)
        .params("limit", limit)
        .params("order", order)
        .execute()
}
