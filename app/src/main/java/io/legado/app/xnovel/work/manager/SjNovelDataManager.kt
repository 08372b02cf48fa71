package io.legado.app.xnovel.work.manager

import android.content.Context
import io.legado.app.App
import io.legado.app.data.appDb
import io.legado.app.data.entities.group.GroupBookEntity
import io.legado.app.data.utils.BookCaseUtils
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.api.resp.SJBeanDefault
import io.legado.app.xnovel.work.bean.SjFilterMode
import io.legado.app.xnovel.work.dbtables.TBNovelBookUtil
import io.legado.app.xnovel.work.utils.MyGson

/**
 * 小说书架: the shelf rows (filtered by sjFilterMode), pin, group and delete.
 */
object SjNovelDataManager : SjShelfData {

    override var sjFilterMode = SjFilterMode.ALL

    /** Unread: never opened (no source chosen yet); Reading: opened and not finished. */
    override fun loadList(): List<SJBeanDefault> {
        val top = sjTopIds(0)
        val books = TBNovelBookUtil.findAll().map {
            val book = MyGson.gson.fromJson(it.book_json, NovelBook::class.java)
            SJBeanDefault(book_info = book, is_top = book.id in top, group_id = it.group_id, group_name = it.group_name)
        }.filter {
            val opened = SpBookStatusManager.checkBookStatus(it.book_info.id)
            sjFilterMatches(sjFilterMode, !opened, it.book_info.local_is_update_chapter, it.book_info.is_finish == 1)
        }
        return sjRows(books, BookCaseUtils.getAllGroupBook(0))
    }

    override fun setTop(bookId: Int, top: Boolean) = setSjTop(0, bookId, top)

    fun clearUpdateFlag(book: NovelBook) {
        if (!book.local_is_update_chapter) return
        book.local_is_update_chapter = false
        TBNovelBookUtil.updateBookJson(book.id, book)
    }

    /** A local file's Book row is keyed by its file path, any other's by its id. */
    suspend fun delete(book: NovelBook) {
        appDb.localNovelBookDao.delete(book.id)
        setTop(book.id, false)
        CompatUtil.delBook(if (book.is_local_file) book.local_file_url else book.id)
    }

    /** A null group takes the book out of its group. */
    override fun moveToGroup(bookId: Int, group: GroupBookEntity?) {
        val item = TBNovelBookUtil.findItem(bookId) ?: return
        TBNovelBookUtil.add(item.copy(group_id = group?.groupId ?: 0, group_name = group?.groupName ?: ""))
    }

    override fun renameGroup(groupId: Int, name: String) {
        BookCaseUtils.addGroupBook(GroupBookEntity(groupId, name, 0))
        TBNovelBookUtil.findAll().filter { it.group_id == groupId }.forEach { TBNovelBookUtil.add(it.copy(group_name = name)) }
    }

    override fun deleteGroup(groupId: Int) {
        appDb.groupBookDao.delete(groupId, 0)
        TBNovelBookUtil.findAll().filter { it.group_id == groupId }.forEach { moveToGroup(it.book_id, null) }
    }
}

/** What a shelf fragment asks of its data manager (novel or comic). */
interface SjShelfData {
    var sjFilterMode: SjFilterMode
    fun loadList(): List<SJBeanDefault>
    fun setTop(bookId: Int, top: Boolean)
    fun moveToGroup(bookId: Int, group: GroupBookEntity?)
    fun renameGroup(groupId: Int, name: String)
    fun deleteGroup(groupId: Int)
}

/** Each filter mode against a book's state. */
internal fun sjFilterMatches(mode: SjFilterMode, unread: Boolean, update: Boolean, finish: Boolean) = when (mode) {
    SjFilterMode.ALL -> true
    SjFilterMode.Unread -> unread
    SjFilterMode.Update -> update
    SjFilterMode.Finish -> finish
    SjFilterMode.Reading -> !unread && !finish
}

/**
 * Books outside any group first, then each group as a header row (itemType 1) with its books; pinned
 * books lead within each part.
 */
internal fun sjRows(books: List<SJBeanDefault>, groups: List<GroupBookEntity>): List<SJBeanDefault> {
    val sorted = books.sortedByDescending { it.is_top }
    val ids = groups.map { it.groupId }
    val rows = sorted.filter { it.group_id !in ids }.toMutableList()
    groups.forEach { group ->
        rows.add(SJBeanDefault(itemType = 1, group_id = group.groupId, group_name = group.groupName))
        rows.addAll(sorted.filter { it.group_id == group.groupId })
    }
    return rows
}

/** The next free group id of a book type (0 novel, 1 comic). */
internal fun newSjGroup(type: Int, name: String): GroupBookEntity {
    val group = GroupBookEntity((BookCaseUtils.getAllGroupBook(type).maxOfOrNull { it.groupId } ?: 0) + 1, name, type)
    BookCaseUtils.addGroupBook(group)
    return group
}

private val sjTopSp get() = App.application.getSharedPreferences("sj_top", Context.MODE_PRIVATE)

/** Pinned book ids of a book type (0 novel, 1 comic). */
internal fun sjTopIds(type: Int): Set<Int> =
    sjTopSp.getStringSet("top_$type", emptySet())!!.map { it.toInt() }.toSet()

internal fun setSjTop(type: Int, bookId: Int, top: Boolean) {
    val ids = sjTopIds(type).map { it.toString() }.toMutableSet()
    if (top) ids.add(bookId.toString()) else ids.remove(bookId.toString())
    sjTopSp.edit().putStringSet("top_$type", ids).apply()
}
