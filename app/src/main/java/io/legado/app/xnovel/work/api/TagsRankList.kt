/*
 * Calls ComicBookSearch-TagsRankList, sending tag_id, rank_type and is_finish as integer query
 * parameters. The blocking GET runs on the IO dispatcher, and the raw response is returned.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

suspend fun tagsRankList(tagId: Int, rankType: Int, isFinish: Int): Response = withContext(Dispatchers.IO) {
    OkGo.get<String>("${OkApiSwitch.host}/api/ComicBookSearch-TagsRankList")
        .params("tag_id", tagId)
        .params("rank_type", rankType)
        .params("is_finish", isFinish).execute()
}
