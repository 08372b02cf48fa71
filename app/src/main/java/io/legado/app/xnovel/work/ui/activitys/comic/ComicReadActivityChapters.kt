/*
 * Picks which chapter to select, then loads the chapter list into the adapter and starts the
 * content pager flow.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import io.legado.app.data.entities.comic.ComicBookChapterEntity

suspend fun ComicReadActivity.applyChapterList(
    chapters: List<ComicBookChapterEntity>,
    history: ComicHistoryToUI?
) {
    // 记录位置
    val index = if (!hasJumpToChapter && jumpToChapterId >= 0) {
        hasJumpToChapter = true
        backToHistoryWhenFirst = false
        val chapterIndex = chapters.indexOfFirst { it.id == jumpToChapterId }
        if (chapterIndex >= 0) chapterIndex else 0
    } else {
        val chapterIndex = chapters.indexOfFirst { history?.chapterId == it.id }
        if (chapterIndex >= 0) chapterIndex else 0
    }
    viewModel.setSelected(index)
    binding.tvSwitchToChapterList.text = "目录${chapters.size}"
    chapterAdapter.setDatas(chapters.toMutableList())
    chapterAdapter.notifyDataSetChanged()
    submitContentPagerFlow()
}
