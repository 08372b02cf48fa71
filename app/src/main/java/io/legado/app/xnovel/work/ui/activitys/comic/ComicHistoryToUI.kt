package io.legado.app.xnovel.work.ui.activitys.comic

/**
 * The read position the reader reopens at.
 */
data class ComicHistoryToUI(
    val chapterId: Int,
    val chapterIndex: Int,
    val pageId: Int,
    val pageIndex: Int
)
