/*
 * These classes are targets for Gson when OkApi parses an answer's data. Every constructor
 * parameter has a default, so Kotlin adds a no-argument constructor, and a key missing from the
 * answer leaves its default. The same defaults make parseAnswer's {} for absent data produce an
 * all-default object. Lists are typed through concrete classes, so Gson knows each element's
 * class.
 */
package io.legado.app.xnovel.work.api.resp

import com.chad.library.adapter.base.entity.MultiItemEntity
import io.legado.app.xnovel.work.bean.ConvertBook
import java.io.Serializable

/** An answer whose data the caller does not read. */
class EmptyBean : Serializable

/**
 * Parse target for bookAttrStar, whose answer data is not read.
 */
class RespEmpty : Serializable

/** 书架下载: the shelf as it was uploaded. */
class RespJson(var json: String = "") : Serializable

/**
 * The answer to login; its token is what later requests are meant to carry.
 */
class RespUser(var id: Int = 0, var name: String = "", var token: String = "") : Serializable

/** 签到状态: sign_status 1 = signed today; continue_day = run of days. */
class RespQianDaoState(var sign_status: Int = 0, var continue_day: Int = 0) : Serializable

/**
 * Wraps the single novel found under the answer's book key.
 */
class RespBookInfo(var book: NovelBook = NovelBook()) : Serializable

class ComicBookInfoModel(var book: ComicBook = ComicBook()) : Serializable

class ConfigVersionModel(
    var version: String = "",
    var content: String = "",
    var download_url: String = "",
) : Serializable

class ConfigSomeModel(
    var share_url: String = "",
    var privacy_xy_url: String = "",
    var user_test_url: String = "",
    var pass_xy_url: String = "",
) : Serializable

class CategoryItem(var id: Int = 0, var name: String = "", var status: Int = 0) : Serializable

/** 排行 item, as library_rank lists it. */
class RankListModel(
    var id: Int = 0,
    var name: String = "",
    var author: String = "",
    var category_id: Int = 0,
    var sex: Int = 0,
    var star: Int = 0,
    var icon: String = "",
    var hot: String = "",
) : Serializable

/**
 * One rank kind in library_rank, holding its name and its books.
 */
class GroupList(var name: String = "", var list: List<RankListModel> = listOf()) : Serializable

class LibraryRankModel(var list: List<GroupList> = listOf()) : Serializable

/** One page of a book list. */
open class PageList<T>(
    var count: Int = 0,
    var limit: Int = 0,
    var totalPage: Int = 0,
    var page: Int = 0,
    var start: Int = 0,
    var list: List<T> = listOf(),
) : Serializable

/**
 * Fixing T in a subclass lets Gson resolve the list's element type from the superclass; passing
 * PageList::class.java would leave list items as maps.
 */
class NovelBookList : PageList<NovelBook>()

class ComicBookList : PageList<ComicBook>()

/**
 * bookSearch builds this from the other two lists through toConvertBookList.
 */
class ConvertBookList : PageList<ConvertBook>()

/**
 * 章节. Comic chapters carry url/path/is_content; novel ones are split by volume headers
 * (itemType 1) in BookChapterListModel.convertList().
 */
class ChapterItem(
    var id: Int = 0,
    var name: String = "",
    var itemType: Int = 0,
    var url: String = "",
    var path: String = "",
    var updated_at: String = "",
) : Serializable {
    @JvmField
    var is_content: Boolean = false

    fun is_content(): Boolean = is_content
}

/** 漫画章节列表 */
class ChapterListModel(var book_id: Int = 0, var list: List<ChapterItem> = listOf()) : Serializable

class BookVolume(var name: String = "", var list: List<ChapterItem> = listOf()) : Serializable

/** 小说章节列表, by volume */
class BookChapterListModel(var book_id: Int = 0, var list: List<BookVolume> = listOf()) : Serializable {
    /**
     * Each volume becomes a header item (itemType 1, name only, id 0) followed by its chapters, so
     * volumes A [c1, c2] and B [c3] give [A, c1, c2, B, c3]. The result is a fresh mutable list.
     */
    fun convertList(): MutableList<ChapterItem> = list.flatMap {
        listOf(ChapterItem(name = it.name, itemType = 1)) + it.list
    }.toMutableList()
}

class BookSourceItem(
    var source_id: Int = 0,
    var name: String = "",
    var chapter_list_url: String = "",
    var internal_book_id: Int = 0,
    var new_title: String = "",
    var show_text: String = "",
) : Serializable

class BookSourceModel(var list: MutableList<BookSourceItem> = mutableListOf()) : Serializable

/**
 * Unlike in BookSourceItem, name and chapter_list_url may be null.
 */
class ComicBookSourceItem(
    var source_id: Int = 0,
    var name: String? = null,
    var chapter_list_url: String? = null,
    var internal_book_id: Int = 0,
    var new_title: String = "",
    var show_text: String = "",
) : Serializable

class ComicBookSourceModel(var list: MutableList<ComicBookSourceItem> = mutableListOf()) : Serializable

class ComicContentItem(
    var content_id: Int = 0,
    var content_key: String = "",
    var content_width: Int = 0,
    var content_height: Int = 0,
) : Serializable

class ComicChapterContent(var id: Int = 0, var name: String = "", var content: List<ComicContentItem> = listOf()) : Serializable

/** 漫画章节内容 (the page images of one chapter) */
class ComicBookContentResp(var info: ComicChapterContent = ComicChapterContent()) : Serializable

/** 书评 / 弹幕 */
class BookTalkItem(
    var id: Int = 0,
    var bid: Int = 0,
    var chapter: Int = 0,
    var user_name: String = "",
    var content: String = "",
    var like_count: Int = 0,
    var reply_count: Int = 0,
    var created_at: String = "",
) : Serializable {
    /**
     * This is the raw flag as the server sends it; the function below reads it as a boolean.
     */
    @JvmField
    var is_dislike: Int = 0

    /**
     * Only 1 counts as disliked, so 0, 2 or any other value gives false.
     */
    fun is_dislike(): Boolean = is_dislike == 1
}

class BookTalkList(var count: Int = 0, var list: List<BookTalkItem> = listOf()) : Serializable

/** 书单列表, 书单详情, 书架 (their callbacks parse into them; nothing reads a field) */
class ShudanList : Serializable

class ShudanDetailList : Serializable

class ShujiaListModel : Serializable

/**
 * 书架 item (shelf adapters): itemType picks the layout; book_info for novels, comic_info for comics.
 */
class SJBeanDefault(
    override var itemType: Int = 0,
    var book_info: NovelBook = NovelBook(),
    var comic_info: ComicBook = ComicBook(),
    var is_top: Boolean = false,
    var comicProgress: Int = 0,
    var group_id: Int = 0,
    var group_name: String = "",
) : MultiItemEntity, Serializable
