package io.legado.app.data.entities.comic

import androidx.room.Entity

/**
 * 章节下载任务, status: 0 等待, 1 完成, 2 失败
 */
@Entity(tableName = "comic_download_task", primaryKeys = ["bookId", "chapterId"])
data class ComicDownloadTask(
    var bookId: Int,
    var chapterId: Int,
    var status: Int = 0
)
