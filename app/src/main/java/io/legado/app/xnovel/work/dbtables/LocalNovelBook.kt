package io.legado.app.xnovel.work.dbtables

import androidx.room.Entity
import androidx.room.PrimaryKey
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.utils.MyGson

/**
 * 小说书架表, book_json 为 NovelBook 的 json
 */
@Entity(tableName = "tb_novel_book")
data class LocalNovelBook(
    @PrimaryKey
    var book_id: Int = 0,
    var group_id: Int = 0,
    var group_name: String = "",
    var book_json: String = "",
    var update_time: Long = System.currentTimeMillis()
) {
    /** 本地导入的书籍 */
    fun is_local_file(): Boolean =
        MyGson.gson.fromJson(book_json, NovelBook::class.java)?.is_local_file == true
}
