/*
 * Requests take one of two paths. Suspend functions wrap a blocking request that returns an
 * okhttp3.Response, mostly top-level functions of this package, in call(); call() runs it on the
 * IO dispatcher, closes the response and turns the body into a Result through parseAnswer. The
 * other functions build an OkGo request and hand it to enqueue or to a dedicated callback, which
 * runs it asynchronously and parses it with the same parseAnswer. Each URL reads OkApiSwitch.host
 * when the request is built, and every request picks up the current token through the interceptor
 * that init installs, so init must run before the first request.
 */
package io.legado.app.xnovel.work.api

import android.app.Application
import androidx.core.util.Consumer
import androidx.lifecycle.LifecycleOwner
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.Request
import io.legado.app.App
import io.legado.app.xnovel.work.api.resp.BookChapterListModel
import io.legado.app.xnovel.work.api.resp.BookSourceModel
import io.legado.app.xnovel.work.api.resp.BookTalkItem
import io.legado.app.xnovel.work.api.resp.BookTalkList
import io.legado.app.xnovel.work.api.resp.ChapterListModel
import io.legado.app.xnovel.work.api.resp.ComicBookContentResp
import io.legado.app.xnovel.work.api.resp.ComicBookInfoModel
import io.legado.app.xnovel.work.api.resp.ComicBookList
import io.legado.app.xnovel.work.api.resp.ComicBookSourceModel
import io.legado.app.xnovel.work.api.resp.ConfigSomeModel
import io.legado.app.xnovel.work.api.resp.ConfigVersionModel
import io.legado.app.xnovel.work.api.resp.ConvertBookList
import io.legado.app.xnovel.work.api.resp.EmptyBean
import io.legado.app.xnovel.work.api.resp.LibraryRankModel
import io.legado.app.xnovel.work.api.resp.NovelBookList
import io.legado.app.xnovel.work.api.resp.RespBookInfo
import io.legado.app.xnovel.work.api.resp.RespJson
import io.legado.app.xnovel.work.api.resp.RespEmpty
import io.legado.app.xnovel.work.api.resp.RespQianDaoState
import io.legado.app.xnovel.work.api.resp.RespUser
import io.legado.app.xnovel.work.manager.UserCenterManager
import io.legado.app.xnovel.work.utils.toConvertBookList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * The server's API. Every answer is `{"code": 0, "msg": "", "data": {...}}`: code 0 is success,
 * [CODE_TOKEN_ERROR] a missing or bad login token, any other code a failure with msg.
 * Suspend calls give a Result; the others hand the data to a consumer on the main thread while the
 * owner lives.
 */
object OkApi {
    const val CODE_TOKEN_ERROR = 401
    const val TOKEN_HEADER = "token"
    /**
     * One page size serves book talks, whether novel or comic.
     */
    private const val TALK_PAGE_SIZE = 20

    /**
     * Throws instead of returning for every non-zero code, so callers see failures only as
     * exceptions. For {"code":401,"msg":"expired"} the result is
     * ServerTokenErrorException("expired"), and for {"code":3} it is a plain Exception with an
     * empty message. A body that is not a JSON object, or that lacks code, also throws.
     */
    fun <T> parseAnswer(body: String, clazz: Class<T>): T {
        val root = JsonParser.parseString(body).asJsonObject
        val code = root.get("code").asInt
        val msg = root.get("msg")?.asString.orEmpty()
        // This is checked before the general case so a token error keeps its own type, which
        // callers can tell apart from other failures.
        if (code == CODE_TOKEN_ERROR) throw ServerTokenErrorException(msg)
        if (code != 0) throw Exception(msg)
        // Absent or null data parses as {}, so a call whose data is unused, such as one parsed
        // into EmptyBean, still yields an object.
        val data = root.get("data")?.takeUnless { it.isJsonNull } ?: JsonObject()
        return Gson().fromJson(data, clazz)
    }

    /**
     * use closes the response even when parsing throws. runCatching turns network errors, a
     * missing body (the !!), bad JSON and server codes alike into Result.failure.
     */
    private suspend fun <T> call(clazz: Class<T>, request: suspend () -> okhttp3.Response): Result<T> =
        withContext(Dispatchers.IO) {
            runCatching { request().use { parseAnswer(it.body()!!.string(), clazz) } }
        }

    /**
     * errorCallback is optional; without it, failures are dropped and only the consumer ever runs.
     */
    private fun <T> enqueue(request: Request<String>, clazz: Class<T>, owner: LifecycleOwner, consumer: Consumer<T>,
                            errorCallback: Consumer<Pair<Throwable, Response<String>>>? = null) {
        request.execute(OkSimpleCallback(clazz, owner, consumer, errorCallback = errorCallback))
    }

    /** Sets up OkGo at app start: every request carries the logged-in user's token. */
    fun init(app: Application) {
        // The interceptor reads UserCenterManager.token on each request rather than once here, so
        // logging in or out takes effect at once; header() replaces any token header already set.
        OkGo.getInstance().init(app).setOkHttpClient(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header(TOKEN_HEADER, UserCenterManager.token).build())
        }.build())
    }

    // ------------------------------------------------------------ 用户

    /** 登录: the user with the token that later requests carry (UserCenterManager keeps it). */
    fun login(name: String, password: String, owner: LifecycleOwner, consumer: Consumer<RespUser>,
              errorCallback: Consumer<Pair<Throwable, Response<String>>>? = null) {
        // Name and password go as POST form fields.
        enqueue(OkGo.post<String>("${OkApiSwitch.host}/api/user-login")
            .params("name", name).params("password", password), RespUser::class.java, owner, consumer, errorCallback)
    }

    /** 签到状态 (login needed) */
    fun task_signInfo(owner: LifecycleOwner, consumer: Consumer<RespQianDaoState>) {
        // No error callback is passed, so a failed or token-rejected request reaches nobody.
        enqueue(OkGo.get("${OkApiSwitch.host}/api/task-signInfo"), RespQianDaoState::class.java, owner, consumer)
    }

    /** 签到 (login needed): gives the new status */
    fun task_signIn(owner: LifecycleOwner, consumer: Consumer<RespQianDaoState>,
                    errorCallback: Consumer<Pair<Throwable, Response<String>>>? = null) {
        enqueue(OkGo.post("${OkApiSwitch.host}/api/task-signIn"), RespQianDaoState::class.java, owner, consumer, errorCallback)
    }

    // ------------------------------------------------------------ 配置

    fun config_version(owner: LifecycleOwner, consumer: Consumer<ConfigVersionModel>) {
        // The installed versionName is sent, or an empty string when the package has none.
        val version = App.application.packageManager.getPackageInfo(App.application.packageName, 0).versionName
        enqueue(OkGo.get<String>("${OkApiSwitch.host}/api/config-version").params("version", version.orEmpty()),
            ConfigVersionModel::class.java, owner, consumer)
    }

    /** Share, privacy, user and disclaimer URLs (for CoreAppConfig.configSomeModel). */
    suspend fun config_some(): Result<ConfigSomeModel> = call(ConfigSomeModel::class.java) {
        // execute() blocks, which call() allows for by running it on the IO dispatcher.
        OkGo.get<String>("${OkApiSwitch.host}/api/config-some").execute()
    }

    // ------------------------------------------------------------ 小说

    suspend fun book_info(bookId: Int): Result<RespBookInfo> = call(RespBookInfo::class.java) { bookInfo(bookId) }

    fun book_source(bookId: Int, owner: LifecycleOwner, consumer: Consumer<BookSourceModel>) {
        enqueue(OkGo.get<String>("${OkApiSwitch.host}/api/book-source").params("book_id", bookId),
            BookSourceModel::class.java, owner, consumer)
    }

    /** 记录换源 */
    fun bookSourceLog(bookId: Int, sourceId: Int, owner: LifecycleOwner, consumer: Consumer<EmptyBean>) {
        // Book and source ids go as POST form fields, and the reply's data is not read.
        enqueue(OkGo.post<String>("${OkApiSwitch.host}/api/book-sourceLog")
            .params("book_id", bookId).params("source_id", sourceId), EmptyBean::class.java, owner, consumer)
    }

    fun book_chapterList(bookId: Int, owner: LifecycleOwner, success: Consumer<BookChapterListModel>,
                         failure: Consumer<Throwable>) {
        // Adapts the two-part error callback to failure by passing on the Throwable and dropping
        // the raw OkGo response.
        enqueue(OkGo.get<String>("${OkApiSwitch.host}/api/book-chapterList").params("book_id", bookId),
            BookChapterListModel::class.java, owner, success) { failure.accept(it.first) }
    }

    /** 分类排行: weekKey week | month | total, finish all | 1 | 0 */
    fun category_rankList(weekKey: String, sex: Int, finish: String, categoryId: String, page: Int,
                          owner: LifecycleOwner, consumer: Consumer<NovelBookList>) {
        // finish is a String so that "all" can be sent alongside 1 and 0.
        enqueue(OkGo.get<String>("${OkApiSwitch.host}/api/category-rankList")
            .params("week", weekKey).params("sex", sex).params("finish", finish)
            .params("category_id", categoryId).params("page", page), NovelBookList::class.java, owner, consumer)
    }

    /** 标签排行 */
    fun tagsRankList(tagId: String, weekKey: String, page: Int, owner: LifecycleOwner, consumer: Consumer<NovelBookList>) {
        enqueue(OkGo.get<String>("${OkApiSwitch.host}/api/tags-rankList")
            .params("tag_id", tagId).params("week", weekKey).params("page", page), NovelBookList::class.java, owner, consumer)
    }

    /** 书库排行: one group per rank kind, in the rank header's tab order */
    fun library_rank(rankKey: String, weekKey: String, page: Int, sex: Int, owner: LifecycleOwner,
                     consumer: Consumer<LibraryRankModel>) {
        enqueue(OkGo.get<String>("${OkApiSwitch.host}/api/library-rank")
            .params("rank", rankKey).params("week", weekKey).params("page", page).params("sex", sex),
            LibraryRankModel::class.java, owner, consumer)
    }

    /** Novel shelf as uploaded (login needed). */
    suspend fun bookShelfDownload(): Result<RespJson> = call(RespJson::class.java) {
        // A 401 answer code surfaces here as a ServerTokenErrorException inside the failed Result.
        OkGo.get<String>("${OkApiSwitch.host}/api/bookShelf-download").execute()
    }

    /**
     * The fully qualified name reaches the top-level bookShelfUpload; the simple name inside this
     * object would resolve to this member and recurse.
     */
    suspend fun bookShelfUpload(json: String): Result<EmptyBean> =
        call(EmptyBean::class.java) { io.legado.app.xnovel.work.api.bookShelfUpload(json) }

    // ------------------------------------------------------------ 漫画

    suspend fun comicBookInfo(bookId: Int): Result<ComicBookInfoModel> =
        call(ComicBookInfoModel::class.java) { info(bookId) }

    suspend fun comicBookChapterList(book_id: Int): Result<ChapterListModel> =
        call(ChapterListModel::class.java) { chapterList(book_id) }

    /**
     * Both ids go to chapterContent, and the page images arrive in info.content.
     */
    suspend fun comicBookContent(book_id: Int, chapter_id: Int): Result<ComicBookContentResp> =
        call(ComicBookContentResp::class.java) { chapterContent(book_id, chapter_id) }

    /**
     * The name is qualified for the same reason as in bookShelfUpload: this member shares the
     * top-level function's name.
     */
    suspend fun comicBookSource(bookId: Int): Result<ComicBookSourceModel> =
        call(ComicBookSourceModel::class.java) { io.legado.app.xnovel.work.api.comicBookSource(bookId) }

    suspend fun comicBookSearchRankList(rankType: Int, page: Int): Result<ComicBookList> =
        call(ComicBookList::class.java) { rankList(rankType, page) }

    /** All of a tag's comics, by popularity, finished or not. */
    suspend fun comicBookSearchTagsRankList(tagId: Int): Result<ComicBookList> =
        call(ComicBookList::class.java) { io.legado.app.xnovel.work.api.tagsRankList(tagId, 1, 0) }

    suspend fun comicBookShelfDownload(): Result<RespJson> = call(RespJson::class.java) { shelfDownload() }

    suspend fun comicBookShelfUpload(json: String): Result<EmptyBean> =
        call(EmptyBean::class.java) { shelfUpload(json) }

    /** 弹幕: the chapter's talks after [talkId], [count] at most, direction 1 oldest first. */
    suspend fun comicBookTalkList(bookId: Int, chapterId: Int, talkId: Int, direction: Int, count: Int,
                                  type: Int): Result<List<BookTalkItem>> =
        call(BookTalkList::class.java) { talkList(bookId, type, chapterId, 1, count, direction) }
            .map { talks -> talks.list.filter { it.id > talkId } }

    // ------------------------------------------------------------ 报错、评分 (login needed; type 1 小说, 2 漫画)

    fun bookAttrError(bookId: Int, chapterId: Int, type: Int, content: String, owner: LifecycleOwner,
                      consumer: Consumer<EmptyBean>) {
        // Goes through BookAttrErrorCallback with its own result handling instead of enqueue.
        OkGo.post<String>("${OkApiSwitch.host}/api/bookAttr-error").params("book_id", bookId)
            .params("chapter_id", chapterId).params("type", type).params("content", content)
            .execute(BookAttrErrorCallback(owner, consumer, EmptyBean::class.java))
    }

    fun bookAttrStar(bookId: Int, star: Int, type: Int, owner: LifecycleOwner) {
        // No consumer is taken; the answer goes only to BookAttrStarCallback.
        OkGo.post<String>("${OkApiSwitch.host}/api/bookAttr-star").params("book_id", bookId)
            .params("star", star).params("type", type).execute(BookAttrStarCallback(owner, RespEmpty::class.java))
    }

    // ------------------------------------------------------------ 搜索、书评 (小说 | 漫画)

    suspend fun bookSearch(name: String, isNovel: Boolean): Result<ConvertBookList> = if (isNovel) {
        // map converts only a success; a failure passes through unchanged.
        call(NovelBookList::class.java) { categorySearch(name) }.map { it.toConvertBookList() }
    } else {
        call(ComicBookList::class.java) { search(name) }.map { it.toConvertBookList() }
    }

    /** A book's talks, newest first (type 2). */
    suspend fun bookTalkList(bookId: Int, isNovel: Boolean, page: Int): Result<BookTalkList> =
        call(BookTalkList::class.java) {
            // Both branches pass the same arguments, with pages counted in TALK_PAGE_SIZE items.
            // The novel call is qualified because the simple name would call this member.
            if (isNovel) io.legado.app.xnovel.work.api.bookTalkList(bookId, 2, 0, page, TALK_PAGE_SIZE, 2)
            else talkList(bookId, 2, 0, page, TALK_PAGE_SIZE, 2)
        }

    /** Posts a text talk on the book (login needed). */
    suspend fun bookTalkNew(bookId: Int, isNovel: Boolean, content: String): Result<EmptyBean> =
        call(EmptyBean::class.java) {
            // The novel branch is qualified for the same reason, and the comic branch calls
            // newTalk with the same arguments.
            if (isNovel) io.legado.app.xnovel.work.api.bookTalkNew(bookId, 0, content, 1)
            else newTalk(bookId, 0, content, 1)
        }
}
