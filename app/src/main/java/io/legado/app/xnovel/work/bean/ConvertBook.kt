/*
 * Wraps either a NovelBook or a ComicBook so callers can read book data without knowing which kind
 * they hold. Both constructors store the same instance twice: untyped in book, for getNovelBook
 * and getComicBook, and as InterfaceBook in bookItf, which nearly every accessor forwards to
 * unchanged. Setters reach the wrapped object through the interface, so they change that shared
 * instance. Only getLastUpdateTime adds logic, choosing a path by getBookType.
 */
package io.legado.app.xnovel.work.bean

import io.legado.app.App
import io.legado.app.xnovel.work.api.resp.ComicBook
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.utils.DateUtil
import java.io.Serializable

class ConvertBook : Serializable {
    /**
     * Holds the same object as bookItf, typed as Any; Java serialization writes that shared
     * reference once per stream, so it stays one object after reading back.
     */
    val book: Any

    /**
     * Private interface view that the forwarding accessors read and write.
     */
    private val bookItf: InterfaceBook

    /**
     * Each constructor assigns both fields from its one argument, and both are val, so book and
     * bookItf always refer to the same object.
     */
    constructor(novelBook: NovelBook) {
        this.book = novelBook
        this.bookItf = novelBook
    }

    constructor(comicBook: ComicBook) {
        this.book = comicBook
        this.bookItf = comicBook
    }

    fun getId(): Int {
        return bookItf.getBookID()
    }

    fun getName(): String {
        return bookItf.getBookName()
    }

    fun getIcon(): String {
        return bookItf.getBookIcon()
    }

    fun getBookAuthor(): String {
        return bookItf.getBookAuthor()
    }

    fun getAuthorId(): Int {
        return bookItf.getAuthorId()
    }

    fun getBookCategory(): String {
        return bookItf.getBookCategory()
    }

    fun getCategoryId(): Int {
        return bookItf.getCategoryId()
    }

    fun getBookcTime(): Int {
        return bookItf.getBookTime()
    }

    fun getBookDescription(): String {
        return bookItf.getBookDescription()
    }

    fun getFirstTime(): Int {
        return bookItf.getFirstTime()
    }

    fun getFirstChapterId(): Int {
        return bookItf.getFirstChapterId()
    }


    fun getIsFinish(): Int {
        return bookItf.getIsFinish()
    }


    fun getBookFinished(): Int {
        return bookItf.getBookFinished()
    }

    fun getBookMtime(): Long {
        return bookItf.getBookMtime()
    }

    fun getNewTitle(): String {
        return bookItf.getNewTitle()
    }

    fun getNewTitleId(): Int {
        return bookItf.getNewTitleId()
    }

    fun getNewTitleTime(): Long {
        return bookItf.getNewTitleTime()
    }

    fun getBookSex(): Int {
        return bookItf.getBookSex()
    }

    fun getBookStar(): Int {
        return bookItf.getBookStar()
    }

    fun getBookUploader(): String {
        return bookItf.getBookUploader()
    }

    fun getUploaderId(): Int {
        return bookItf.getUploaderId()
    }

    fun getBookChannel(): Int {
        return bookItf.getBookChannel()
    }

    fun getRType(): String {
        return bookItf.getRType()
    }

    fun getBookSort(): Int {
        return bookItf.getBookSort()
    }

    fun getBookPoint(): String {
        return bookItf.getBookPoint()
    }

    fun getBookStatus(): Int {
        return bookItf.getBookStatus()
    }

    fun getChapterNum(): Int {
        return bookItf.getChapterNum()
    }

    fun getSourceId(): Int {
        return bookItf.getSourceId()
    }

    /**
     * If the wrapped class does not override setSourceId, the interface default does nothing and
     * getSourceId keeps returning -1.
     */
    fun setSourceId(id: Int) {
        bookItf.setSourceId(id)
    }

    fun getChapterListUrl(): String {
        return bookItf.getChapterListUrl()
    }

    fun setChapterListUrl(url: String) {
        bookItf.setChapterListUrl(url)
    }

    fun getBookCount(): String {
        return bookItf.getBookCount()
    }

    fun getLocalIsUpdateChapter(): Boolean {
        return bookItf.getLocalIsUpdateChapter()
    }


    /**
     * 下面是自定义字段
     */


    fun getBookLabel(): String {
        return bookItf.getBookLabel()
    }

    fun getInternalBookId(): Int {
        return bookItf.getInternalBookId()
    }

    fun setInternalBookId(id: Int) {
        bookItf.setInternalBookId(id)
    }

    fun getAdapterSelected(): Boolean {
        return bookItf.getAdapterSelected()
    }

    /**
     * Selection state is kept, if at all, by the wrapped book's own override, so wrappers around
     * the same instance see the same value.
     */
    fun setAdapterSelected(isSelected: Boolean) {
        bookItf.setAdapterSelected(isSelected)
    }

    fun getIsLocalFile(): Boolean {
        return bookItf.getIsLocalFile()
    }


    fun getLocalFileUrl(): String {
        return bookItf.getLocalFileUrl()
    }

    fun getLastReadChapterId(): Int {
        return bookItf.getLastReadChapterId()
    }

    fun getOriginUpdateTime(): String {
        return bookItf.getOriginUpdateTime()
    }

    fun getOriginScore(): String {
        return bookItf.getOriginScore()
    }

    fun getIsSelf(): Int {
        return bookItf.getIsSelf()
    }

    fun getOpenStatus(): Int {
        return bookItf.getOpenStatus()
    }

    fun getBookPid(): Long {
        return bookItf.getBookPid()
    }

    fun getCatalogPath(): String {
        return bookItf.getCatalogPath()
    }

    fun getBookSourceName(): String {
        return bookItf.getBookSourceName()
    }

    fun setBookSourceName(name: String) {
        bookItf.setBookSourceName(name)
    }

    /**
     * Throws ClassCastException when this wrapper was built from a ComicBook; the same holds in
     * reverse for getComicBook, so check getBookType first.
     */
    fun getNovelBook(): NovelBook {
        return this.book as NovelBook
    }

    fun getComicBook(): ComicBook {
        return this.book as ComicBook
    }

    fun getBookHot(): String {
        return bookItf.getBookHot()
    }

    /**
     * 更新时间
     */
    fun getLastUpdateTime(): String {
        // For NOVEL_BOOK the mtime is multiplied by 1000 before formatting with yyyy/MM/dd HH:mm,
        // e.g. 60 becomes 60000; a novel left at the interface default of -1 passes -1000. Any
        // other type returns the origin update string as is.
        return if (bookItf.getBookType() == App.AppBookType.NOVEL_BOOK) {
            DateUtil.getFormatTime(
                bookItf.getBookMtime() * 1000,"yyyy/MM/dd HH:mm"
            )
        } else {
            bookItf.getOriginUpdateTime()
        }
    }

    fun getRowBook(): InterfaceBook {
        // Both branches cast the same object and return it as InterfaceBook; a cast throws
        // ClassCastException if getBookType reports a kind that does not match the instance's
        // class.
        return if (bookItf.getBookType() == App.AppBookType.NOVEL_BOOK) {
            bookItf as NovelBook
        } else {
            bookItf as ComicBook
        }
    }

    fun getBookType(): App.AppBookType {
        return bookItf.getBookType()
    }
}
