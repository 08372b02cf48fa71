/*
 * Sends a dislike for a comment or reply with a POST that blocks until answered; comic talk and
 * book talk each have their own endpoint.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 踩评论
 */
fun dislike(pid:Int,rid:Int): Response {
    // is_dislike is fixed at 1 on every call.
    return OkGo.post<String>(OkApiSwitch.host + "/api/ComicBookTalk-Dislike")
        .params("pid", pid)
        .params("rid", rid)
        .params("is_dislike",1)
        .execute()
}

/**
 * 不喜欢/收回不喜欢
 * @param pid 书评id/回复id
 * @param rid 回复的回复id
 */
fun bookTalkDislike(pid: Int, rid: Int): Response {
    return OkGo.post<Response>(OkApiSwitch.host + "/api/bookTalk-dislike")
            .params("pid", pid)
            .params("rid", rid)
            .params("is_dislike", 1)
            .execute()
}
