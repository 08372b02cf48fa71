/*
 * Keeps the user's remote bookshelf and the local database in step for novels and comics. Download
 * functions fetch the server's JSON and insert only the books and groups that are missing locally,
 * so existing local rows are never replaced. Upload functions send local lists to the server as
 * JSON. Update functions start one request per book in the caller's scope, compare the response
 * with the stored copy and mark changed books. Every sync and upload first requires a logged-in
 * user.
 */
package io.legado.app.xnovel.work.manager

import android.util.Log
import com.google.gson.Gson
import io.legado.app.data.appDb
import io.legado.app.data.entities.comic.ComicBookInfoEntity
import io.legado.app.data.entities.group.GroupBookEntity
import io.legado.app.data.utils.BookCaseUtils
import io.legado.app.utils.EntityExtensions
import io.legado.app.utils.ParameterizedTypeImpl
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.resp.ComicBookInfoModel
import io.legado.app.xnovel.work.api.resp.EmptyBean
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.api.resp.RespBookInfo
import io.legado.app.xnovel.work.api.resp.RespJson
import io.legado.app.xnovel.work.bean.ComicBookShelfUploadBean
import io.legado.app.xnovel.work.dbtables.LocalNovelBook
import io.legado.app.xnovel.work.dbtables.TBNovelBookUtil
import io.legado.app.xnovel.work.utils.SPUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Holds no state; each function reads the database or server afresh, and the "All" variants only
 * chain the single-kind calls in a fixed order.
 */
object SjSyncManager {


    // 同步下载小说 合并
    suspend fun syncDownloadNovel(
    ): Result<RespJson> {
        // When nobody is logged in, it returns a failure with a bare Exception and sends no
        // request.
        if (!UserCenterManager.isLogin()) return Result.failure(Exception())
        val result = OkApi.bookShelfDownload()
        if (result.isFailure)
            return result
        val jsonBean = result.getOrThrow()
        var bookList: List<LocalNovelBook>? = null
        // A parse error is swallowed here, so bookList stays null and the unchanged server result
        // is returned as a success with nothing written locally.
        runCatching {
            bookList = Gson().fromJson(
                jsonBean.json,
                ParameterizedTypeImpl(LocalNovelBook::class.java)
            ) as? List<LocalNovelBook>
        }
        if (bookList == null) return result

        // 同步分组
        bookList!!.filter { item -> item.group_id > 0 }.forEach {
            if (BookCaseUtils.getGroupBookByIdOrType(it.group_id, 0) == null) {
                BookCaseUtils.addGroupBook(
                    GroupBookEntity(
                        it.group_id, it.group_name, 0
                    )
                )
            }
        }
        // 同步书籍
        bookList!!.forEach {
            // This merge only inserts: a book already stored under the same book_id is left as it
            // is, even if the server copy differs.
            if (TBNovelBookUtil.findItem(it.book_id) == null) {
                TBNovelBookUtil.add(it)
            }
        }
        return result
    }

    /**
     * 下载书架漫画并同步到本地
     */
    suspend fun syncDownloadComic():
            Result<RespJson> {
        if (!UserCenterManager.isLogin())
            return Result.failure(Exception())
        val result = OkApi.comicBookShelfDownload()
        if (result.isFailure)
            return result
        val jsonBean = result.getOrThrow()
        Log.e("syncComicWithDownload", "onSuccess==it.json=${jsonBean.json}==")

        val gson = Gson()


        // Gson returns null for an empty JSON string, and then the result is returned without
        // touching the database.
        var upload = gson.fromJson(jsonBean.json, ComicBookShelfUploadBean::class.java)
            ?: return result

        for (comicBookShelfEntity in upload.comicBookShelfEntityList) {
            // Only the shelf list is checked for null entries; the info and group lists are used
            // as they come.
            if (comicBookShelfEntity == null)
                continue
            if (BookCaseUtils.getComicBookShelfById(comicBookShelfEntity.bookId) == null) {
                BookCaseUtils.addComicBookShelf(comicBookShelfEntity)
            }
        }

        for (comicBookInfoEntity in upload.comicBookInfoEntityList) {
            if (BookCaseUtils.getComicBookById(comicBookInfoEntity.bookId) == null) {
                BookCaseUtils.addComicBookInfo(comicBookInfoEntity)
            }
        }

        for (groupBookEntity in upload.groupBookEntityList) {
            if (BookCaseUtils.getGroupBookByIdOrType(groupBookEntity.groupId, 1) == null) {
                BookCaseUtils.addGroupBook(groupBookEntity)
            }
        }
        return result

    }

    /**
     *
     * 下载小说、漫画
     */
    suspend fun syncDownloadAll(): Result<RespJson> {
        // The two kinds are synced one after the other. Comics are fetched only if novels succeed,
        // and then the caller sees the comic result instead of the novel one.
        val result: Result<RespJson> = syncDownloadNovel()
        if (result.isSuccess)
            return syncDownloadComic()

        return result
    }

    /**
     * 上传本地小说到书架
     */
    suspend fun syncUploadNovel(): Result<EmptyBean> {
        if (!UserCenterManager.isLogin())
            return Result.failure(Exception())
        // Books backed by local files are left out. An empty remainder is still uploaded, as "[]".
        val list = TBNovelBookUtil.findAll().filter { !it.is_local_file() }
        return OkApi.bookShelfUpload(Gson().toJson(list))
    }

    /**
     * 上传浏览器漫画到书架
     */
    suspend fun syncUploadComic(): Result<EmptyBean> {
        if (!UserCenterManager.isLogin())
            return Result.failure(Exception())

        val groupBookList = BookCaseUtils.getAllGroupBook(1)
        val comicBookShelfList = BookCaseUtils.getComicBookList()
        val comicBookInfoEntityList: MutableList<ComicBookInfoEntity> = mutableListOf()
        // Info rows are gathered only for shelf entries that have one; a shelf entry without info
        // is skipped, but it is still sent in the shelf list.
        for (comicBookShelfEntity in comicBookShelfList) {
            val comicBookInfoEntity: ComicBookInfoEntity =
                BookCaseUtils.getComicBookInfoById(comicBookShelfEntity.bookId)
                    ?: continue
            comicBookInfoEntityList.add(comicBookInfoEntity)

        }

        // The constructor takes the shelf list, then the groups, then the info list; the download
        // side reads these back from the same bean.
        val comicBookUploadBean = ComicBookShelfUploadBean(
            comicBookShelfList,
            groupBookList,
            comicBookInfoEntityList
        )
        val json: String = Gson().toJson(comicBookUploadBean)


        return OkApi.comicBookShelfUpload(json)
    }

    /**
     *  上传小说、漫画
     */
    suspend fun syncUploadAll(): Result<EmptyBean> {
        val result = syncUploadNovel()
        if (result.isSuccess)
            return syncUploadComic()
        return result
    }


    /**
     * 自动上传小说到书架
     */
    suspend fun syncUploadNovelAuto(): Result<EmptyBean> {
        // Auto upload needs both a login and the auto-upload setting; if either is false, it fails
        // without a request.
        if (!UserCenterManager.isLogin() || !SPUtil.get_sp_config_auto_upload_sj()) return Result
            .failure(Exception())
        return syncUploadNovel()
    }

    /**
     * 自动上传漫画到书架
     */
    suspend fun syncUploadComicAuto(): Result<EmptyBean> {
        if (!UserCenterManager.isLogin() || !SPUtil.get_sp_config_auto_upload_sj()) return Result
            .failure(Exception())
        return syncUploadComic()
    }

    // 批量请求小说书籍更新
    suspend fun syncUpdateNovels(scope: CoroutineScope) {
        // Each non-local book gets its own deferred in the given scope, so all requests run at
        // once. The results are only awaited, and a failed request just leaves that book
        // unchanged.
        val task = mutableListOf<Deferred<Result<RespBookInfo>>>()
        TBNovelBookUtil.findAll().filter { !it.is_local_file() }.forEach {
            task.add(scope.async {
                val result = OkApi.book_info(it.book_id)
                if (result.isFailure)
                    return@async result
                val resp = result.getOrThrow()// 对比是否更新
                // The stored row is looked up by the id in the response, and its book_json is
                // decoded as the baseline for the comparison.
                TBNovelBookUtil.findItem(resp.book.id)?.let { db ->
                    val book = Gson().fromJson(db.book_json, NovelBook::class.java)
                    db.let {
                            // Example: stored mtime 100 and 50 chapters, response mtime 100 and 51
                            // chapters. The chapter count differs, so the branch runs and copies
                            // the new values. A newer mtime alone also triggers it, but an older
                            // one does not.
                            if (resp.book.mtime > book.mtime ||
                                book.chapter_num != resp.book.chapter_num ||
                                book.icon != resp.book.icon
                            ) {
                                book.mtime = resp.book.mtime
                                book.new_title = resp.book.new_title
                                // === 添加更新追更标签
                                book.local_is_update_chapter = true
                                book.chapter_num = resp.book.chapter_num
                                book.icon = resp.book.icon

                                // 更新数据库
                                TBNovelBookUtil.updateBookJson(resp.book.id, book)

                            }

                    }
                }

                result
            })
        }
        // awaitAll suspends until every request is done, and it rethrows the first exception
        // thrown inside any async block.
        task.awaitAll()
    }


    // 批量请求漫画书籍更新
    suspend fun syncUpdateComics(scope: CoroutineScope) {
        val task = mutableListOf<Deferred<Result<ComicBookInfoModel>>>()

        // Reads the comic shelf straight from the DAO and queries each shelf entry's bookId.
        appDb.comicBookShelfDao.getComicBookList()
            .forEach {

                task.add(scope.async {
                    val result = OkApi.comicBookInfo(it.bookId)
                    if (result.isFailure)
                        return@async result
                    val resp = result.getOrThrow()// 对比是否更新
                    BookCaseUtils.getComicBookById(resp.book.id)?.let { db ->
                                if (resp.book.mtime!! > db.mtime!! ||
                                    db.chapter_count != resp.book.chapter_count ||
                                    db.icon != resp.book.icon
                                ) {
                                    db.mtime = resp.book.mtime
                                    db.last_chapter_name = resp.book.last_chapter_name
                                    // === 添加更新追更标签
                                    db.local_is_update_chapter = true
                                    db.chapter_count = resp.book.chapter_count
                                    db.icon = resp.book.icon

                                    // 更新数据库
                                    appDb.comicBookInfoDao.saveIfNotExist(
                                        EntityExtensions.comicBookToComicBookInfoEntity(db)
                                    )

                                }
                    }

                    result
                });
            }
        task.awaitAll()
    }

}
