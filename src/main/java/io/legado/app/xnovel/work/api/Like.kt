package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 点赞评论
 */
fun like(pid:Int): Response {
    // Only pid is sent, unlike dislike, which also sends rid.
    return OkGo.post<String>(OkApiSwitch.host + "/api/ComicBookTalk-Like")
        .params("pid", pid)
        .execute()
}
