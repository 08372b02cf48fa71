package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 踩评论
 */
fun dislike(pid:Int,rid:Int): Response {
    // is_dislike is fixed at 1; callers cannot send any other value.
    return OkGo.post<String>(OkApiSwitch.host + "/api/ComicBookTalk-Dislike")
        .params("pid", pid)
        .params("rid", rid)
        .params("is_dislike",1)
        .execute()
}
