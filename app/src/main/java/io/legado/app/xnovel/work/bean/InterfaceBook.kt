/*
 * Describes the book data that ConvertBook forwards to, for both novels and comics. Only
 * getBookID, getBookName and getBookType are abstract. Every other getter has a default returning
 * an empty string, -1 or false, and every setter's default body does nothing. An implementation
 * therefore overrides just the fields it carries, and a value passed to a setter it does not
 * override is dropped.
 */
package io.legado.app.xnovel.work.bean

import io.legado.app.App
import java.io.Serializable

interface InterfaceBook : Serializable {


    /**
     * api字段
     */

    fun getBookID(): Int // 书籍ID

    fun getBookName(): String // 书籍名称

    /**
     * The defaults here and below act as markers for no value, so callers should treat an empty
     * string and -1 as absent rather than as real data.
     */
    fun getBookIcon(): String {
        return ""
    }

    fun getBookAuthor(): String {
        return ""
    }

    fun getAuthorId(): Int {
        return -1
    }

    fun getBookCategory(): String {
        return ""
    }

    fun getCategoryId(): Int {
        return -1
    }

    fun getBookTime(): Int {
        return -1
    }

    fun getBookDescription(): String {
        return ""
    }

    fun getFirstTime(): Int {
        return -1
    }

    fun getFirstChapterId(): Int {
        return -1
    }

    fun getIsFinish(): Int {
        return -1
    }

    fun getBookFinished(): Int {
        return -1
    }

    /**
     * ConvertBook.getLastUpdateTime multiplies this value by 1000 for novels, so a missing value
     * reaches the formatter as -1000.
     */
    fun getBookMtime(): Long {
        return -1
    }

    fun getNewTitle(): String {
        return ""
    }

    fun getNewTitleId(): Int {
        return -1
    }

    fun getNewTitleTime(): Long {
        return -1
    }

    fun getBookSex(): Int {
        return -1
    }

    fun getBookStar(): Int {
        return -1
    }

    fun getBookUploader(): String {
        return ""
    }

    fun getUploaderId(): Int {
        return -1
    }

    fun getBookChannel(): Int {
        return -1
    }

    fun getRType(): String {
        return ""
    }

    fun getBookSort(): Int {
        return -1
    }

    fun getBookPoint(): String {
        return ""
    }

    fun getBookStatus(): Int {
        return -1
    }

    fun getChapterNum(): Int {
        return -1
    }

    fun getSourceId(): Int {
        return -1
    }

    /**
     * The default argument -1 applies to calls that omit id, including calls on overriding
     * classes, since Kotlin overrides inherit default arguments and may not redeclare them.
     */
    fun setSourceId(id: Int = -1) {}

    fun getChapterListUrl(): String {
        return ""
    }

    fun setChapterListUrl(url: String = "") {}

    fun getBookCount(): String {
        return ""
    }

    fun getLocalIsUpdateChapter(): Boolean {
        return false
    }

    /**
     * 自定义字段
     */

    fun getBookLabel(): String {
        return ""
    }


    fun getInternalBookId(): Int {
        return -1
    }

    /**
     * Unlike the other setters, this one declares no default argument, so callers must pass an id.
     */
    fun setInternalBookId(id: Int) {}


    fun getAdapterSelected(): Boolean {
        return false
    }

    fun setAdapterSelected(isSelected: Boolean = false) {}

    fun getIsLocalFile(): Boolean {
        return false
    }

    fun getLocalFileUrl(): String {
        return ""
    }

    fun getLastReadChapterId(): Int {
        return -1
    }

    fun getOriginUpdateTime(): String {
        return ""
    }

    fun getOriginScore(): String {
        return ""
    }

    fun getIsSelf(): Int {
        return -1
    }

    fun getOpenStatus(): Int {
        return -1
    }

    fun getBookPid(): Long {
        return -1
    }

    fun getCatalogPath(): String {
        return ""
    }

    /**
     * The default is empty.
     */
    fun getBookSourceName(): String {
        return ""
    }

    fun setBookSourceName(name: String = "") {}

    /**
     * 区分是漫画还是小说
     * */
    fun getBookType(): App.AppBookType

    fun getBookHot(): String {
        return ""
    }
}
