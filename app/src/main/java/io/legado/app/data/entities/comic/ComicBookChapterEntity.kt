package io.legado.app.data.entities.comic

import androidx.room.Entity

/**
 * 漫画章节, 按 bookId 保存整本书的目录
 */
@Entity(tableName = "comic_book_chapter", primaryKeys = ["id", "bookId"])
data class ComicBookChapterEntity(
    var id: Int,
    var bookId: Int,
    var name: String = "",
    var url: String = "",
    var content: Boolean = false,
    var path: String = "",
    var updatedAt: String = "",
    var bookName: String = ""
)
