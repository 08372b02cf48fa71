package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 回复回复列表
 * @param pid 书评id或回复的id
 * @param page 页数
 * @param limit 每页数量
 */
fun replyList(pid: Int, page: Int, limit: Int): Response {
    // As a GET request, pid, page and limit travel in the query string.
    return OkGo.get<Response>(OkApiSwitch.host + "/api/bookTalk-replyList")
            .params("pid", pid)
            .params("page", page)
            .params("limit", limit)
            .execute()
}
