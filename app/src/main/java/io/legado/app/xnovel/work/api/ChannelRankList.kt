/*
 * Fetches one page of a ranking list by synchronous GET, sending rank type and page number as
 * query parameters.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

fun channelRankList(rankType: Int, page: Int): Response {
    return OkGo.get<Response>(OkApiSwitch.host + "/api/library-ChannelComicBookRankList")
            .params("rank_type", rankType)
            .params("page", page)
            .execute()
}
