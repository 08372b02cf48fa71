package io.legado.app.data.entities.comic

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 书架漫画的书籍信息, bookJson 为 ComicBook 的 json
 */
@Entity(tableName = "comic_book_info")
data class ComicBookInfoEntity(
    @PrimaryKey
    var bookId: Int = 0,
    var bookName: String = "",
    var bookJson: String = ""
)
