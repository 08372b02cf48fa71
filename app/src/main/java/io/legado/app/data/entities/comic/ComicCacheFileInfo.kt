package io.legado.app.data.entities.comic

import androidx.room.Entity

/**
 * 已下载的漫画图片, filePath 为缓存文件
 */
@Entity(tableName = "comic_cache_file_info", primaryKeys = ["bookId", "chapterId", "contentIndex"])
data class ComicCacheFileInfo(
    var bookId: Int,
    var chapterId: Int,
    var contentIndex: Int,
    var contentId: Int = 0,
    var contentKey: String = "",
    var filePath: String = ""
)
