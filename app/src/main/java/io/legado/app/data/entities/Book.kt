package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 本地书籍表: bookUrl 为本地文件路径, 网络书籍为书籍 id 的字符串
 */
@Entity(tableName = "books")
data class Book(
    @PrimaryKey
    var bookUrl: String = "",
    var name: String = ""
)
