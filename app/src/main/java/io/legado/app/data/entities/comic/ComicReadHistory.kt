package io.legado.app.data.entities.comic

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 不在书架上的漫画的阅读记录
 */
@Entity(tableName = "comic_read_history")
data class ComicReadHistory(
    @PrimaryKey
    var bookId: Int = 0,
    var chapterId: Int = 0,
    var chapterIndex: Int = 0,
    var pageId: Int = 0,
    var pageIndex: Int = 0,
    var time: Long = System.currentTimeMillis()
)
