/*
 * Likes a comment or reply by pid with a POST that blocks until answered; comic talk and book talk
 * use separate endpoints.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 点赞评论
 */
fun like(pid:Int): Response {
    return OkGo.post<String>(OkApiSwitch.host + "/api/ComicBookTalk-Like")
        .params("pid", pid)
        .execute()
}

/**
 * 喜欢/取消喜欢
 * @param pid 书评id/回复id
 */
fun bookTalkLike(pid: Int): Response {
    return OkGo.post<Response>(OkApiSwitch.host + "/api/bookTalk-like")
            .params("pid", pid)
            .execute()
}
