/*
 * Room access to the books table keyed by bookUrl: the lookup returns null when absent, insert
 * replaces a row with the same URL, and delete matches by primary key.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.legado.app.data.entities.Book

@Dao
interface BookDao {
    @Query("SELECT * FROM books WHERE bookUrl = :bookUrl")
    fun getBook(bookUrl: String): Book?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg book: Book)

    @Delete
    fun delete(vararg book: Book)
}
