/*
 * Room DAOs for shelf groups and locally saved novels. Groups are keyed by groupId together with
 * type, so the same groupId can exist once per type. Local novels are keyed by book_id and are
 * listed with the newest update_time first.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.legado.app.data.entities.group.GroupBookEntity
import io.legado.app.xnovel.work.dbtables.LocalNovelBook

@Dao
interface GroupBookDao {
    @Query("SELECT * FROM group_book WHERE groupId = :groupId AND type = :type")
    fun get(groupId: Int, type: Int): GroupBookEntity?

    @Query("SELECT * FROM group_book WHERE type = :type")
    fun getAll(type: Int): List<GroupBookEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(group: GroupBookEntity)

    @Query("DELETE FROM group_book WHERE groupId = :groupId AND type = :type")
    fun delete(groupId: Int, type: Int)
}

@Dao
interface LocalNovelBookDao {
    @Query("SELECT * FROM tb_novel_book WHERE book_id = :bookId")
    fun findItem(bookId: Int): LocalNovelBook?

    @Query("SELECT * FROM tb_novel_book ORDER BY update_time DESC")
    fun findAll(): List<LocalNovelBook>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(book: LocalNovelBook)

    /**
     * Rewrites only the stored JSON and leaves update_time as it is, so the list order does not
     * change; a missing book_id updates nothing.
     */
    @Query("UPDATE tb_novel_book SET book_json = :bookJson WHERE book_id = :bookId")
    fun updateBookJson(bookId: Int, bookJson: String)

    @Query("DELETE FROM tb_novel_book WHERE book_id = :bookId")
    fun delete(bookId: Int)
}
