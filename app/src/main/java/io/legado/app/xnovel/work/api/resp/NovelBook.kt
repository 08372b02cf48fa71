/*
 * Holds one novel as the server sends it, plus the source-switch fields and local-only flags, and
 * exposes them through InterfaceBook so shelf and reader code can treat novels and comics alike.
 * Each interface getter returns its field directly, and getBookType always returns NOVEL_BOOK.
 * Through the interface, only the four source fields and adapter_selected can be changed. The
 * whole object is stored as Gson JSON in the shelf table, so renaming a field changes its stored
 * key, and rows already saved would no longer fill it.
 */
package io.legado.app.xnovel.work.api.resp

import io.legado.app.App
import io.legado.app.xnovel.work.bean.InterfaceBook

/**
 * 小说 (the server's book object; the local-only fields are kept with it in the shelf JSON)
 */
class NovelBook : InterfaceBook {
    var id = 0
    var name = ""
    var author = ""
    var category = ""
    var category_id = 0
    var icon = ""
    var description = ""
    var sex = 0
    var star = 0
    var hot = ""
    /**
     * The shelf filter counts a book as finished only when this equals 1; getIsFinish and
     * getBookFinished both return it.
     */
    var is_finish = 0
    /** seconds */
    var mtime = 0L
    var new_title = ""
    var chapter_num = 0
    var first_chapter_id = 0

    // 换源
    var source_id = 0
    var source_name = ""
    var chapter_list_url = ""
    var internal_book_id = 0

    // 本地字段
    var is_local_file = false
    var local_file_url = ""
    /**
     * The shelf's Update filter keeps books with this set, and clearUpdateFlag clears it and saves
     * the book JSON again.
     */
    var local_is_update_chapter = false
    var adapter_selected = false

    override fun getBookID() = id
    override fun getBookName() = name
    override fun getBookType() = App.AppBookType.NOVEL_BOOK
    override fun getBookIcon() = icon
    override fun getBookAuthor() = author
    override fun getBookCategory() = category
    override fun getCategoryId() = category_id
    override fun getBookDescription() = description
    override fun getBookSex() = sex
    override fun getBookStar() = star
    override fun getBookHot() = hot
    override fun getIsFinish() = is_finish
    override fun getBookFinished() = is_finish
    override fun getBookMtime() = mtime
    override fun getNewTitle() = new_title
    override fun getChapterNum() = chapter_num
    override fun getFirstChapterId() = first_chapter_id
    override fun getSourceId() = source_id
    override fun setSourceId(id: Int) { source_id = id }
    override fun getBookSourceName() = source_name
    override fun setBookSourceName(name: String) { source_name = name }
    override fun getChapterListUrl() = chapter_list_url
    override fun setChapterListUrl(url: String) { chapter_list_url = url }
    override fun getInternalBookId() = internal_book_id
    override fun setInternalBookId(id: Int) { internal_book_id = id }
    override fun getIsLocalFile() = is_local_file
    override fun getLocalFileUrl() = local_file_url
    override fun getLocalIsUpdateChapter() = local_is_update_chapter
    override fun getAdapterSelected() = adapter_selected
    override fun setAdapterSelected(isSelected: Boolean) { adapter_selected = isSelected }
}
