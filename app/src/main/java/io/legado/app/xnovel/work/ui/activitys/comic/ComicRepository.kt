/*
 * Gives callers one place to request comic data from OkApi: the images of one chapter, or a book's
 * whole chapter list.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.resp.ChapterListModel
import io.legado.app.xnovel.work.api.resp.ComicBookContentResp

/**
 * Passes each OkApi Result back to the caller without unwrapping it.
 */
class ComicRepository {
    /**
     * Needs both ids, because content is requested per chapter.
     */
    suspend fun loadComicContent(bookId: Int, chapterId: Int): Result<ComicBookContentResp> =
        OkApi.comicBookContent(book_id = bookId, chapter_id = chapterId)

    /**
     * Only the book id is needed here.
     */
    suspend fun loadComicChapter(bookId: Int): Result<ChapterListModel> =
        OkApi.comicBookChapterList(book_id = bookId)
}
