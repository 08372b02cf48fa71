/*
 * Deletes a book by id, then has the fragment refresh its list and sync; the refresh starts only
 * after the delete returns.
 */
package io.legado.app.xnovel.work.ui.fragments.sj

import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.work.api.resp.ComicBook

class InitEventObserverDelBook(
    private val book: ComicBook,
    private val fragment: SjComicFragment
) {
    suspend operator fun invoke() {
        CompatUtil.delBook(book.id)
        fragment.refreshAdapterAndSyncUpload()
    }
}
