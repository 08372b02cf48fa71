package io.legado.app.data.entities.comic

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 漫画书架: 分组与阅读进度
 */
@Entity(tableName = "comic_book_shelf")
data class ComicBookShelfEntity(
    @PrimaryKey
    var bookId: Int = 0,
    var groupId: Int = 0,
    var lastReadChapterId: Int = 0,
    var lastReadChapterIndex: Int = 0,
    var lastReadPageId: Int = 0,
    var lastReadPageIndex: Int = 0,
    var updateTime: Long = System.currentTimeMillis()
)
