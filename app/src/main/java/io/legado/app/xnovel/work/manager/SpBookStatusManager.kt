/*
 * Keeps the source chosen for each book in the "sp_book_status" preferences, keyed by the book id
 * as text and stored as SpBookStatus JSON. When nothing is stored, reads fall back to the main
 * source.
 */
package io.legado.app.xnovel.work.manager

import android.content.Context
import android.content.SharedPreferences
import io.legado.app.App
import io.legado.app.xnovel.work.model.SpBookStatus
import io.legado.app.xnovel.work.utils.MyGson

/**
 * 每本书选中的书源, 按书籍 id 存放
 */
object SpBookStatusManager {
    private val sp: SharedPreferences
        get() = App.application.getSharedPreferences("sp_book_status", Context.MODE_PRIVATE)

    /**
     * True as soon as any status is stored for the book; the novel shelf's Unread filter relies on
     * this.
     */
    fun checkBookStatus(bookId: Int): Boolean = sp.contains(bookId.toString())

    /** 没有记录时为主站书源 */
    fun getCurrentBookStatus(bookId: Int): SpBookStatus =
        sp.getString(bookId.toString(), null)?.let { MyGson.gson.fromJson(it, SpBookStatus::class.java) }
            ?: SpBookStatus("", LoadManager.MAIN_SOURCE, "", 0)

    /**
     * The key comes from status.book_id, which parses json, so json must contain an id either at
     * its top level or under "book".
     */
    fun insert(status: SpBookStatus) =
        sp.edit().putString(status.book_id.toString(), MyGson.gson.toJson(status)).apply()

    fun update(bookId: Int, sourceId: Int, sourceName: String, internalBookId: Int) {
        // Starting from the stored record keeps its json and changes only the three source fields.
        val status = getCurrentBookStatus(bookId).apply {
            source_id = sourceId
            source_name = sourceName
            internal_book_id = internalBookId
        }
        sp.edit().putString(bookId.toString(), MyGson.gson.toJson(status)).apply()
    }
}
