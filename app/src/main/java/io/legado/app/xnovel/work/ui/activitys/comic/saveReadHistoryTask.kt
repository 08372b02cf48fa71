package io.legado.app.xnovel.work.ui.activitys.comic

import io.legado.app.data.appDb
import io.legado.app.data.entities.comic.ComicReadHistory

/**
 * A shelved comic keeps its read position on its shelf row, which loadReadHistory reads first;
 * any other comic keeps it in the read history.
 */
fun saveReadHistoryTask(model: ComicReadHistory) {
    val shelf = appDb.comicBookShelfDao.getComicBookById(model.bookId)
    if (shelf != null) {
        appDb.comicBookShelfDao.insert(
            shelf.copy(
                lastReadChapterId = model.chapterId,
                lastReadChapterIndex = model.chapterIndex,
                lastReadPageId = model.pageId,
                lastReadPageIndex = model.pageIndex
            )
        )
    } else {
        appDb.comicReadHistoryDao.insert(model)
    }
}
