/*
 * Pages through a comic book's chapters for the Android Paging library, with one chapter per page
 * and the key being the chapter's position in chapterList. Each load first looks for a finished
 * download of that chapter in the local database and otherwise fetches the chapter's content from
 * the network. Either source is mapped into ComicContent items that carry the chapter index and
 * the content index. Neighbouring keys are the index minus and plus one, kept within the list.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import androidx.paging.PagingSource
import androidx.paging.PagingState
import io.legado.app.data.appDb
import io.legado.app.data.entities.comic.ComicBookChapterEntity
import io.legado.app.data.entities.comic.ComicCacheFileInfo
import io.legado.app.xnovel.core.utils.LoggerUtil
import io.legado.app.xnovel.work.api.OkApi

private const val FIRST_CHAPTER_INDEX = 0

/**
 * defaultPageIndex is used only when Paging passes no key, which happens on the first load.
 */
class ComicPageDataSource(
    private val bookId: Int,
    private val chapterList: List<ComicBookChapterEntity>,
    private val defaultPageIndex: Int = FIRST_CHAPTER_INDEX
) : PagingSource<Int, ComicContent>() {

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ComicContent> {
        LoggerUtil.out("Robin params.key = ${params.key}")
        val pageIndex = params.key ?: defaultPageIndex
        // The key must lie within chapterList. This lookup sits outside the try, so an
        // out-of-range index throws instead of becoming LoadResult.Error.
        val chapterId = chapterList[pageIndex].id
        return try {
            //如果本地有，则读取本地缓存数据，否则读取网络数据
            val localSourceList = loadFromLocalContent(bookId, chapterId)
            // A non-null local result is never empty, because loadFromLocalContent returns null
            // for an empty list.
            val realSourceList = if (localSourceList != null) {
                LoggerUtil.out("Robin local source size = ${localSourceList.size} // $pageIndex")
                // Local items keep the contentIndex stored in the database and carry no width or
                // height.
                localSourceList.map { info ->
                    ComicContent(
                        bookId = bookId,
                        chapterId = chapterId,
                        totalSize = localSourceList.size,
                        chapterIndex = pageIndex,
                        contentIndex = info.contentIndex,
                        contentId = info.contentId,
                        isLocal = true,
                        contentKey = info.contentKey
                    )
                }
            } else {
                // getOrNull turns a failed request into null, which ends this load with an error
                // page and no items.
                val onlineSource = OkApi.comicBookContent(
                    book_id = bookId,
                    chapter_id = chapterList[pageIndex].id
                ).getOrNull() ?: return LoadResult.Error(Throwable("No Data"))
                val itemList = onlineSource.info.content
                LoggerUtil.out("Robin online source size = ${itemList.size} // $pageIndex")
                // Online items take their contentIndex from their position in the response.
                itemList.mapIndexed { index, content ->
                    ComicContent(
                        bookId = bookId,
                        chapterId = onlineSource.info.id,
                        totalSize = itemList.size,
                        chapterIndex = pageIndex,
                        contentIndex = index,
                        contentId = content.content_id,
                        isLocal = false,
                        contentKey = content.content_key,
                        contentHeight = content.content_height,
                        contentWidth = content.content_width
                    )
                }
            }
            // With 5 chapters, page 0 gives prevKey null and nextKey 1, and page 4 gives prevKey 3
            // and nextKey null.
            LoadResult.Page(
                data = realSourceList,
                prevKey = if (pageIndex <= 0) {
                    null
                } else {
                    pageIndex - 1
                },
                nextKey = if (pageIndex + 1 >= chapterList.size) {
                    null
                } else {
                    pageIndex + 1
                }
            )
        } catch (e: Exception) {
            // Exceptions thrown by the database read or the network call surface here as a load
            // error.
            LoadResult.Error(e)
        }
    }

    /**
     * 读取本地缓存数据
     */
    suspend fun loadFromLocalContent(
        bookId: Int, chapterId: Int
    ): List<ComicCacheFileInfo>? {
        // step1 查看该章节是否下载
        val downloadComicChapter = appDb.comicDownloadTaskDao.get(bookId, chapterId)
        // Only a download task with status 1 counts as a downloaded chapter. A missing task or any
        // other status sends the load to the network.
        if (downloadComicChapter == null || downloadComicChapter.status != 1) return null
        // step2 查看该章节下的内容是否下载
        val comicCacheFileInfoList = appDb.comicCacheFileInfoDao.getContentList(
            bookId = downloadComicChapter.bookId, chapterId = downloadComicChapter.chapterId
        )
        // An empty list is treated as not downloaded, so the caller falls back to the online
        // source.
        return if (comicCacheFileInfoList.isEmpty()) {
            // 本地未下载
            null
        } else {
            // 本地存在缓存
            comicCacheFileInfoList
        }
    }

    /**
     * 刷新时使用锚点位置所在章节的下标作为 key
     * @return Int?
     */
    override fun getRefreshKey(state: PagingState<Int, ComicContent>): Int? =
        state.anchorPosition?.let { state.closestItemToPosition(it)?.chapterIndex }
}
