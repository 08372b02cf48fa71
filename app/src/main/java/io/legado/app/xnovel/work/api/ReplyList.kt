package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 回复列表（楼中楼）
 * @param pid 评论id
 * @param page 分页页码
 * @param limit 每页条数
 */
fun replyList(pid:Int,page:Int,limit:Int): Response {
    // Pages through the replies under one comment pid and blocks the calling thread.
    return OkGo.get<String>(OkApiSwitch.host + "/api/ComicBookTalk-ReplyList")
        .params("pid", pid)
        .params("page", page)
        .params("limit", limit)
        .execute()
}

/**
 * 回复回复列表
 * @param pid 书评id或回复的id
 * @param page 页数
 * @param limit 每页数量
 */
fun bookTalkReplyList(pid: Int, page: Int, limit: Int): Response {
    // As a GET request, pid, page and limit travel in the query string.
    return OkGo.get<Response>(OkApiSwitch.host + "/api/bookTalk-replyList")
            .params("pid", pid)
            .params("page", page)
            .params("limit", limit)
            .execute()
}
