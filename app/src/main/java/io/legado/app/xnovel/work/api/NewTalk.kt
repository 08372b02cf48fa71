package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 新评论
 * @param bid 书籍id
 * @param chapter 章节id
 * @param content 评论内容
 * @param type 类型
 */
fun newTalk(bid:Int,chapter:Int,content:String,type:Int): Response {
    // Posted as form fields, so content travels in the body, not the URL.
    return OkGo.post<String>(OkApiSwitch.host + "/api/ComicBookTalk-New")
        .params("bid", bid)
        .params("chapter", chapter)
        .params("content", content)
        .params("type", type)
        .execute()
}
