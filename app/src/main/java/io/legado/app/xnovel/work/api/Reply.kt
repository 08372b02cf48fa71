/*
 * Posts a reply to an existing comment, sending all five arguments as form fields and blocking
 * until the server answers.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 回复评论
 */
fun reply(bid:Int,pid:Int,content:String,type:Int,tagId:Int): Response {
    return OkGo.post<String>(OkApiSwitch.host + "/api/ComicBookTalk-Reply")
        .params("bid", bid)
        .params("pid", pid)
        .params("content", content)
        .params("type", type)
        .params("tag_id",tagId)
        .execute()
}
