/*
 * Requests one page of ComicBookSearch-RankList, sending rank_type and page as query parameters.
 * The blocking execute runs on Dispatchers.IO.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun rankList(rankType: Int, page: Int): Response = withContext(Dispatchers.IO) {
    OkGo.get<String>("${OkApiSwitch.host}/api/ComicBookSearch-RankList")
        .params("rank_type", rankType)
        .params("page", page).execute()
}
