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
