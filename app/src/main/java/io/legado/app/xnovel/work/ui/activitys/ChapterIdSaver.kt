/*
 * Copies every chapter of a fetched chapter list into the comic chapter table, keyed by chapter id
 * and the list's book id, in one addAll call.
 */
package io.legado.app.xnovel.work.ui.activitys

import io.legado.app.data.appDb
import io.legado.app.data.entities.comic.ComicBookChapterEntity
import io.legado.app.xnovel.work.api.resp.ChapterListModel

suspend fun BookIntroduceActivity.saveToChapterIdDB(model: ChapterListModel) {
    appDb.comicBookChapterDao.addAll(model.list.map {
        ComicBookChapterEntity(it.id, model.book_id).apply {
            name = it.name
            url = it.url
            content = it.is_content()
            path = it.path
            updatedAt = it.updated_at
            // Each row in one call gets the same name, or empty when convertBook is null.
            bookName = convertBook?.getName() ?: ""
        }
    })
}
