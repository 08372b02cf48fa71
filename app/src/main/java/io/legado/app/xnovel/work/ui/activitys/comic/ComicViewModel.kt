/*
 * Holds the state of one comic reading screen: the book id, the ordered chapter list, the selected
 * chapter index and the danmu texts for that chapter. The chapter list is fetched from the
 * network, stored in the local database and read back in order. Only after that load succeeds can
 * the selected position be resolved to chapters and a paging flow of page content be built.
 * Background work runs in viewModelScope, with read-history work on its own single-thread
 * dispatcher, and results reach the UI through LiveData set on the main thread.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.google.gson.Gson
import io.legado.app.App
import io.legado.app.data.getAppDb
import io.legado.app.data.entities.comic.ComicBookChapterEntity
import io.legado.app.data.entities.comic.ComicBookInfoEntity
import io.legado.app.data.entities.comic.ComicReadHistory
import io.legado.app.xnovel.core.utils.LoggerUtil
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.bean.LastReadBean
import io.legado.app.xnovel.work.utils.SPUtil
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class ComicViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * selectedChapterPosition，位于ChapterList的第n个章节
     * select值大于-1时才能确定selectedChapter不为空
     */
    var selectedChapterPosition: MutableLiveData<Int> = MutableLiveData(-1)
    /**
     * Null until refreshChapterListIfNotExist reads a non-empty list from the database; once set,
     * the network is not asked again.
     */
    private var chapterList: List<ComicBookChapterEntity>? = null
    var danmuListLiveData = MutableLiveData<List<String>>(emptyList())
    /**
     * -1 means no book id has been set yet.
     */
    var bookId = -1

    /**
     * Only the first id passed is kept: once bookId is not -1 this returns false and leaves the id
     * unchanged.
     */
    fun initialBookIdIfNotSet(_bookId: Int): Boolean {
        if (bookId != -1) {
            return false
        }
        this.bookId = _bookId
        return true
    }

    /**
     * 页面内容的临时缓存
     */
    var tempSnapContentList: List<ComicContent>? = null

    /**
     * Returns the cached list when present. Otherwise, if the API returns a non-empty list, the
     * stored chapters for this book are replaced; a failed or empty response leaves the stored
     * rows as they are. Either way the result is read back from the database, so earlier stored
     * chapters still give success. Failure is returned only when the database has none.
     */
    suspend fun refreshChapterListIfNotExist(): Result<List<ComicBookChapterEntity>> {
        if (chapterList != null) {
            return Result.success(chapterList!!)
        }
        val chapterListData = OkApi.comicBookChapterList(bookId)
        val chapterListModel = chapterListData.getOrNull()
        // Deleting before inserting stops chapters that are no longer in the response from
        // remaining in the table.
        if (chapterListModel != null && chapterListModel.list.isNotEmpty()) {

            // 重置章节信息
            getAppDb().comicBookChapterDao.removeByBookId(bookId)

            // 更新引用章节信息
            getAppDb().comicBookChapterDao.addAll(chapterListModel.list.map {
                ComicBookChapterEntity(
                    it.id,
                    bookId,
                    it.name,
                    it.url,
                    it.is_content,
                    it.path,
                    it.updated_at,
                    ""
                )
            })
        }
        // Data Acquired
        val loadedList =
            getAppDb().comicBookChapterDao.getChaptersByOrder(bookId).takeIf { it.isNotEmpty() }
        if (loadedList != null) {
            /**
             * 只有当chapterList真正有东西，
             * 才可以释放等待块，即设置selectedChapter
             * 才可以调用getContentPagerFlow
             */
            chapterList = loadedList
            return Result.success(loadedList)
        }
        return Result.failure(Exception("No Data"))
    }

    /**
     * Returns null until the chapter list is loaded. An unset or negative selection starts paging
     * at chapter 0. The list is copied to a local before the pager factory captures it.
     */
    fun getContentPagerFlow(): Flow<PagingData<ComicContent>>? {
        val startChapterPosition = selectedChapterPosition.value?.takeIf {
            it >= 0
        } ?: 0
        // 调用前务必检查selectedChapter
        if (chapterList == null) {
            return null
        }
        val chapters = chapterList!!
        // Paging keys are chapter positions, and each invalidation builds a new data source from
        // the same start position. Paging requires maxSize to be at least pageSize + 2 ×
        // prefetchDistance, here 3 + 2 × 5 = 13, so raising the prefetch distance also means
        // raising maxSize.
        return Pager(
            PagingConfig(
                pageSize = 3, // DataSource里loadSize应该和这里的pageSize一致
                prefetchDistance = 5,
                enablePlaceholders = false,
                initialLoadSize = 3,
                maxSize = 13
            ),
            initialKey = startChapterPosition, // 初始Chapter是startChapterPosition
        ) {
            ComicPageDataSource(bookId, chapters, startChapterPosition)
        }.flow
    }

    /**
     * Does nothing unless a selected position is within the loaded list. Fetches up to 300 talk
     * entries for that chapter on IO and publishes only their content strings on the main thread.
     * On failure it only logs, so the previous danmu list stays shown.
     */
    fun loadDanmuContent() {
        val nowChapterPosition = selectedChapterPosition.value?.takeIf {
            it > -1
        } ?: return
        val chapters = chapterList ?: return
        val nowChapterEntity = chapters.getOrNull(nowChapterPosition)
            ?: return
        this@ComicViewModel.viewModelScope.launch(Dispatchers.IO) {
            val danmuData = OkApi.comicBookTalkList(
                bookId = bookId,
                chapterId = nowChapterEntity.id,
                talkId = 0,
                direction = 1,
                count = 300,
                type = 1
            )
            if (danmuData.isSuccess) {
                val models = danmuData.getOrThrow()
                withContext(Dispatchers.Main) {
                    danmuListLiveData.value = models.map {
                        it.content
                    }
                }
            }
            if (danmuData.isFailure) {
                LoggerUtil.out("Load Comic Danmu Fail")
            }
        }
    }

    /**
     * No bounds check here; the chapter getters below turn an out-of-range index into null.
     */
    fun setSelected(position: Int) {
        this.selectedChapterPosition.value = position
    }

    /**
     * An unknown id or an unloaded list leaves the selection unchanged.
     */
    fun setSelectedByChapterId(chapterId: Int) {
        val currentList = chapterList ?: return
        val index = currentList.indexOfFirst {
            it.id == chapterId
        }
        if (index < 0) return
        selectedChapterPosition.value = index
    }

    /**
     * For next, current and previous alike, an index past either end throws inside runCatching and
     * comes back as null. So position 0 has no previous chapter and the last position has no next.
     */
    fun getNextChapter(): ComicBookChapterEntity? {
        val nowPosition = selectedChapterPosition.value ?: return null
        if (nowPosition < 0) {
            return null
        }
        return kotlin.runCatching {
            chapterList?.get(nowPosition + 1)
        }.getOrNull()
    }

    fun getNowChapter(): ComicBookChapterEntity? {
        val nowPosition = selectedChapterPosition.value ?: return null
        if (nowPosition < 0) {
            return null
        }
        return kotlin.runCatching {
            chapterList?.get(nowPosition)
        }.getOrNull()
    }

    fun getPrevChapter(): ComicBookChapterEntity? {
        val nowPosition = selectedChapterPosition.value ?: return null
        if (nowPosition < 0) {
            return null
        }
        return kotlin.runCatching {
            chapterList?.get(nowPosition - 1)
        }.getOrNull()
    }


    /**
     * Drops the page content cache so it can be released.
     */
    fun releaseTempSnapContentList() {
        tempSnapContentList = null
    }

    override fun onCleared() {
        super.onCleared()
        // Shuts down the executor that backs readHistoryJobDispatcher; it is created per instance
        // and is not stopped by viewModelScope.
        readHistoryJobDispatcher.close()
    }

    /**
     * Backed by one thread, so history saves and loads never run their database calls on two
     * threads at once.
     */
    val readHistoryJobDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    fun saveReadHistory(model: ComicReadHistory) {
        viewModelScope.launch(readHistoryJobDispatcher) {
            saveReadHistoryTask(model)
        }
    }

    /**
     * Creates a new LiveData on each call; it stays without a value when no info row exists for
     * bookId.
     */
    fun loadBookInfo(): MutableLiveData<ComicBookInfoEntity> {
        val liveData = MutableLiveData<ComicBookInfoEntity>()
        this@ComicViewModel.viewModelScope.launch(Dispatchers.IO) {
            val bookInfo = getAppDb().comicBookInfoDao.getComicBookById(bookId)
            if (bookInfo != null) {
                withContext(Dispatchers.Main) {
                    liveData.setValue(bookInfo)
                }
            }
        }
        return liveData
    }


    /**
     * Prefers the bookshelf entry's last-read position, falls back to the read-history row, and
     * posts null when neither exists.
     */
    fun loadReadHistory(): MutableLiveData<ComicHistoryToUI> {
        val livedata = MutableLiveData<ComicHistoryToUI>()
        this@ComicViewModel.viewModelScope.launch(readHistoryJobDispatcher) {
            val shelf = getAppDb().comicBookShelfDao.getComicBookById(bookId)
            var history: ComicHistoryToUI? = null
            if (shelf != null) {
                history = ComicHistoryToUI(
                    chapterId = shelf.lastReadChapterId,
                    chapterIndex = shelf.lastReadChapterIndex,
                    pageId = shelf.lastReadPageId,
                    pageIndex = shelf.lastReadPageIndex,
                )
            }
            if (history == null) {
                val readHistory = getAppDb().comicReadHistoryDao.getById(bookId)
                history = readHistory?.let {
                    ComicHistoryToUI(it.chapterId, it.chapterIndex, it.pageId, it.pageIndex)
                }
            }
            withContext(Dispatchers.Main) {
                livedata.setValue(history)
            }
        }
        return livedata
    }


    /**
     * Records this book as the last-read comic by saving it as JSON in preferences; clearLastRead
     * overwrites that stored value.
     */
    fun setLastRead() {
        val lastRead = LastReadBean(bookId, App.AppBookType.COMIC_BOOK)
        SPUtil.set_last_read_book(
            Gson().toJson(lastRead)
        )
    }


    fun clearLastRead() {
        SPUtil.set_last_read_book(
            ""
        )
    }


}
