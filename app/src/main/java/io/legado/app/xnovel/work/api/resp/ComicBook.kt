/*
 * A comic as Gson fills it from the server, with fields named after the answer's keys, adapted to
 * InterfaceBook so the shared book screens can treat it like a novel. The getters mostly return
 * fields as they are, but the icon is completed through getCompleteComicIcon and a null mtime
 * reads as 0. Only the source id, the internal book id and the selection flag can be set through
 * the interface.
 */
package io.legado.app.xnovel.work.api.resp

import io.legado.app.App
import io.legado.app.xnovel.work.bean.InterfaceBook
import io.legado.app.xnovel.work.utils.getCompleteComicIcon

/**
 * 漫画; icon is the image path on the server, served (encrypted) by ComicBook-DecodeImage
 */
class ComicBook : InterfaceBook {
    var id = 0
    var name = ""
    var author = ""
    var category = ""
    var category_id = 0
    var icon = ""
    var description = ""
    var sex = 0
    var hot = ""
    var origin_score = ""
    var is_finish = 0
    /** seconds */
    var mtime: Long? = 0L
    var updated_at = ""
    var chapter_count = 0
    var last_chapter_name = ""
    var source_id = 0
    var internal_book_id = 0
    var local_is_update_chapter = false
    var adapter_selected = false

    override fun getBookID() = id
    override fun getBookName() = name
    /**
     * Always COMIC_BOOK, whatever the answer holds.
     */
    override fun getBookType() = App.AppBookType.COMIC_BOOK
    override fun getBookIcon() = icon.getCompleteComicIcon()
    override fun getBookAuthor() = author
    override fun getBookCategory() = category
    override fun getCategoryId() = category_id
    override fun getBookDescription() = description
    override fun getBookSex() = sex
    override fun getBookHot() = hot
    override fun getOriginScore() = origin_score
    override fun getIsFinish() = is_finish
    /**
     * Gives the same value as getIsFinish, since both read is_finish.
     */
    override fun getBookFinished() = is_finish
    /**
     * mtime is nullable so a JSON null can land in it; callers then get 0.
     */
    override fun getBookMtime() = mtime ?: 0L
    override fun getOriginUpdateTime() = updated_at
    override fun getChapterNum() = chapter_count
    override fun getNewTitle() = last_chapter_name
    override fun getSourceId() = source_id
    override fun setSourceId(id: Int) { source_id = id }
    override fun getInternalBookId() = internal_book_id
    override fun setInternalBookId(id: Int) { internal_book_id = id }
    override fun getLocalIsUpdateChapter() = local_is_update_chapter
    override fun getAdapterSelected() = adapter_selected
    override fun setAdapterSelected(isSelected: Boolean) { adapter_selected = isSelected }
}
