/*
 * Supplies the comic shelf through SjShelfData. loadList joins each shelf row with its comic info,
 * keeps the books that match sjFilterMode, and passes them to sjRows for grouping and pin order.
 * Pins live in the sj_top preferences and groups in the group table, both under book type 1, while
 * a book's group is the groupId of its shelf row. sjFilterMode is shared state that the next
 * loadList reads.
 */
package io.legado.app.xnovel.work.manager

import io.legado.app.data.appDb
import io.legado.app.data.entities.group.GroupBookEntity
import io.legado.app.data.utils.BookCaseUtils
import io.legado.app.utils.EntityExtensions
import io.legado.app.xnovel.work.api.resp.ComicBook
import io.legado.app.xnovel.work.api.resp.SJBeanDefault
import io.legado.app.xnovel.work.bean.SjFilterMode

/**
 * 漫画书架: the shelf rows from the comic shelf tables (filtered by sjFilterMode), pin, group and
 * delete.
 */
object SjComicDataManager : SjShelfData {

    override var sjFilterMode = SjFilterMode.ALL

    /** Unread: no chapter read yet; Reading: read and not finished. */
    override fun loadList(): List<SJBeanDefault> {
        val top = sjTopIds(1)
        // mapNotNull drops a shelf row when it has no info row, and also when takeIf rejects it by
        // filter.
        val books = BookCaseUtils.getComicBookList().mapNotNull { shelf ->
            BookCaseUtils.getComicBookById(shelf.bookId)?.let {
                SJBeanDefault(comic_info = it, is_top = it.id in top, group_id = shelf.groupId)
            }?.takeIf {
                val comic = it.comic_info
                // A book is unread when lastReadChapterId is 0, and finished when is_finish is 1.
                sjFilterMatches(sjFilterMode, shelf.lastReadChapterId == 0, comic.local_is_update_chapter, comic.is_finish == 1)
            }
        }
        return sjRows(books, BookCaseUtils.getAllGroupBook(1))
    }

    override fun setTop(bookId: Int, top: Boolean) = setSjTop(1, bookId, top)

    fun clearUpdateFlag(book: ComicBook) {
        // Returning early skips a database write when the flag is already off; otherwise the
        // passed book itself is changed and saved.
        if (!book.local_is_update_chapter) return
        book.local_is_update_chapter = false
        BookCaseUtils.addComicBookInfo(EntityExtensions.comicBookToComicBookInfoEntity(book))
    }

    /** Removes the shelf rows; the caller then runs InitEventObserverDelBook. */
    fun delete(bookId: Int) {
        appDb.comicBookShelfDao.deleteById(bookId)
        appDb.comicBookInfoDao.deleteById(bookId)
        // Unpinning also removes the id from sj_top, so a deleted book leaves no pin behind.
        setTop(bookId, false)
    }

    override fun moveToGroup(bookId: Int, group: GroupBookEntity?) {
        val shelf = BookCaseUtils.getComicBookShelfById(bookId) ?: return
        // A null group stores groupId 0. newSjGroup numbers groups from 1, so sjRows shows such
        // books among the ungrouped ones.
        BookCaseUtils.addComicBookShelf(shelf.copy(groupId = group?.groupId ?: 0))
    }

    override fun renameGroup(groupId: Int, name: String) = BookCaseUtils.addGroupBook(GroupBookEntity(groupId, name, 1))

    override fun deleteGroup(groupId: Int) {
        appDb.groupBookDao.delete(groupId, 1)
        // The group row is deleted first, and then each member is moved back to group 0.
        BookCaseUtils.getComicBookList().filter { it.groupId == groupId }.forEach { moveToGroup(it.bookId, null) }
    }
}
