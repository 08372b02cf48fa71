/*
 * Records a book's chosen source. book_id parses json on every read, taking "id" from a nested
 * "book" object when there is one and from the top level otherwise.
 */
package io.legado.app.xnovel.work.model

import com.google.gson.JsonParser

/**
 * 书籍选中的书源; json 为书籍(或包着它的 ConvertBook)的 json
 */
data class SpBookStatus(
    var json: String,
    var source_id: Int,
    var source_name: String,
    var internal_book_id: Int
) {
    val book_id: Int
        get() = JsonParser.parseString(json).asJsonObject.let { it.getAsJsonObject("book") ?: it }
            .get("id").asInt
}
