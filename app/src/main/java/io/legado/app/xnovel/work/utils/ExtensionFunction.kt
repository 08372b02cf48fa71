/*
 * Extension helpers that turn ranking and paged list API responses into the model types used
 * elsewhere, build an image-decode URL on the current API host, and cancel a coroutine job only
 * while it is still active. Each mapper creates a fresh object and copies fields one by one, so
 * fields not listed keep that type's own defaults. The two list converters keep the paging fields
 * and wrap every entry in ConvertBook, so comic and novel results share one list shape.
 */
package io.legado.app.xnovel.work.utils

import io.legado.app.xnovel.work.api.OkApiSwitch
import io.legado.app.xnovel.work.api.resp.ComicBook
import io.legado.app.xnovel.work.api.resp.ComicBookList
import io.legado.app.xnovel.work.api.resp.ConvertBookList
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.api.resp.NovelBookList
import io.legado.app.xnovel.work.api.resp.RankListModel
import io.legado.app.xnovel.work.bean.ConvertBook

import java.net.URLEncoder

import kotlin.text.Charsets

import kotlinx.coroutines.Job

/**
 * Calls cancel only when the job is still active, so a job that has already completed or been
 * cancelled is left as it is.
 */
fun Job.cancelIfActive() {
    if (isActive) {
        this.cancel()
    }
}

fun RankListModel.toComicBook(): ComicBook {
    return ComicBook().apply {
        id = this@toComicBook.id
        name = this@toComicBook.name
        author = this@toComicBook.author
        category_id = this@toComicBook.category_id
        sex = this@toComicBook.sex
        // star is stored as its toString() text here, while toNovelBook copies star unchanged.
        origin_score = this@toComicBook.star.toString()
        icon = this@toComicBook.icon
        hot = this@toComicBook.hot
    }
}

fun RankListModel.toNovelBook(): NovelBook {
    return NovelBook().apply {
        id = this@toNovelBook.id
        name = this@toNovelBook.name
        author = this@toNovelBook.author
        category_id = this@toNovelBook.category_id
        sex = this@toNovelBook.sex
        star = this@toNovelBook.star
        icon = this@toNovelBook.icon
        hot = this@toNovelBook.hot
    }
}

/**
 * The receiver path is form-encoded in UTF-8 as the path query value, so "a/b c.jpg" becomes
 * "a%2Fb+c.jpg". The host is read from OkApiSwitch at each call, so a host switch changes later
 * URLs.
 */
fun String.getCompleteComicIcon(): String =
    "${OkApiSwitch.host}/api/ComicBook-DecodeImage?path=" + URLEncoder.encode(
        this,
        Charsets.UTF_8.name()
    )

fun ComicBookList.toConvertBookList(): ConvertBookList {
    return ConvertBookList().apply {
        this.count = this@toConvertBookList.count
        this.limit = this@toConvertBookList.limit
        this.totalPage = this@toConvertBookList.totalPage
        this.page = this@toConvertBookList.page
        this.start = this@toConvertBookList.start
        // Builds a new list of the same size and order; an empty source list gives an empty list.
        this.list = this@toConvertBookList.list.map {
            ConvertBook(it)
        }
    }
}

fun NovelBookList.toConvertBookList(): ConvertBookList {
    return ConvertBookList().apply {
        this.count = this@toConvertBookList.count
        this.limit = this@toConvertBookList.limit
        this.totalPage = this@toConvertBookList.totalPage
        this.page = this@toConvertBookList.page
        this.start = this@toConvertBookList.start
        this.list = this@toConvertBookList.list.map {
            ConvertBook(it)
        }
    }
}
