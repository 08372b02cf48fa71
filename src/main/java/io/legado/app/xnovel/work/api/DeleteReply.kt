package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 删除回复
 */
fun deleteReply(id:Int): Response {
    // Sent as a POST form field; the host is read anew on every call.
    return OkGo.post<String>(OkApiSwitch.host + "/api/ComicBookTalk-DeleteReply")
        .params("id", id)
        .execute()
}
