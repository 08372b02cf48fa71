package io.legado.app.xnovel.work.ui.activitys.comic

/**
 * One image of a chapter. chapterIndex is the paging key (the chapter's index in the list).
 */
data class ComicContent(
    val bookId: Int,
    val chapterId: Int,
    val totalSize: Int,
    val chapterIndex: Int,
    val contentIndex: Int,
    val contentId: Int,
    val isLocal: Boolean,
    val contentKey: String,
    val contentHeight: Int = 0,
    val contentWidth: Int = 0
) {
    val pageKey: Int
        get() = chapterIndex

    fun isLocalFile() = isLocal
}
