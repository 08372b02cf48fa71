package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 发表书评回复
 * @param bid 漫画id
 * @param pid 书评id或回复id
 * @param content 内容
 * @param type 1字段 2图片
 * @param tagId 不等于0表示回复回复，否则回复书评
 */
fun bookTalkReply(bid: Int, pid: Int, content: String, type: Int, tagId: Int): Response {
    // All five fields are always sent; with tagId 0, pid must be a review id, not a reply id.
    return OkGo.post<Response>(OkApiSwitch.host + "/api/bookTalk-reply")
            .params("bid", bid)
            .params("pid", pid)
            .params("content", content)
            .params("type", type)
            .params("tag_id", tagId)
            .execute()
}
