/*
 * Receives each emitted bookmark list and applies it by running ComicBookMarkListUpdate on the
 * main dispatcher, suspending the flow until that update returns.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import io.legado.app.data.entities.comic.ComicBookMark
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class ComicBookMarkCollector(private val activity: ComicReadActivity): FlowCollector<List<ComicBookMark>>{
    override suspend fun emit(value: List<ComicBookMark>) {
        withContext(Dispatchers.Main, ComicBookMarkListUpdate(activity, value))
    }
}
