/*
 * Deletes a reply by id with a POST that blocks until the server answers; comic talk and book talk
 * replies use separate endpoints.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 删除回复
 */
fun deleteReply(id:Int): Response {
    return OkGo.post<String>(OkApiSwitch.host + "/api/ComicBookTalk-DeleteReply")
        .params("id", id)
        .execute()
}

/**
 * 删除回复
 * @param id 回复id
 */
fun bookTalkDeleteReply(id: Int): Response {
    return OkGo.post<Response>(OkApiSwitch.host + "/api/bookTalk-deletereply")
            .params("id", id)
            .execute()
}
