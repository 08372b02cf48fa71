package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 喜欢/取消喜欢
 * @param pid 书评id/回复id
 */
fun like(pid: Int): Response {
    // The caller owns the returned Response and must close its body.
    return OkGo.post<Response>(OkApiSwitch.host + "/api/bookTalk-like")
            .params("pid", pid)
            .execute()
}
