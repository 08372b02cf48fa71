/*
 * Room entity for comic bookmarks that also passes between components as a Parcelable, written and
 * read field by field.
 */
package io.legado.app.data.entities.comic

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity

/**
 * 漫画书签, 同一页只存一条
 */
@Entity(tableName = "comic_book_mark", primaryKeys = ["bookId", "chapterId", "contentIndex"])
data class ComicBookMark(
    var bookId: Int,
    var chapterId: Int,
    var chapterIndex: Int,
    var contentId: Int,
    var contentIndex: Int,
    var time: Long,
    var title: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bookId)
        parcel.writeInt(chapterId)
        parcel.writeInt(chapterIndex)
        parcel.writeInt(contentId)
        parcel.writeInt(contentIndex)
        parcel.writeLong(time)
        parcel.writeString(title)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ComicBookMark> {
        /**
         * Reads in exactly the order writeToParcel writes: five ints, the long time, then the
         * title, with a null title becoming an empty string. Changing either side alone would
         * shift every field.
         */
        override fun createFromParcel(parcel: Parcel) = ComicBookMark(
            parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(),
            parcel.readInt(), parcel.readLong(), parcel.readString() ?: ""
        )

        override fun newArray(size: Int): Array<ComicBookMark?> = arrayOfNulls(size)
    }
}
