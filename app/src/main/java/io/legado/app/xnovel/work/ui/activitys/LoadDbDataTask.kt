package io.legado.app.xnovel.work.ui.activitys

import android.view.View
import com.blankj.utilcode.util.ThreadUtils
import io.legado.app.data.appDb
import io.legado.app.utils.visible
import io.legado.app.xnovel.work.api.resp.ChapterItem
import java.io.File

/**
 * Reads the chapters of a book kept in the database (a local text file) on an IO thread and shows
 * them in the chapter list.
 */
class LoadDbDataTask(
    private val url: String,
    private val activity: ChapterListActivity
) : ThreadUtils.SimpleTask<List<ChapterItem>>() {

    override fun doInBackground(): List<ChapterItem> = readDbChapters(url)

    override fun onSuccess(result: List<ChapterItem>) {
        activity.binding.recyclerview.visible()
        activity.binding.loadingProgress.visibility = View.GONE
        activity.listAdapter.replaceData(result)
    }
}

private val chapterTitle = Regex("^\\s*第[0-9零一二三四五六七八九十百千]+([章节回卷])")

/**
 * The chapters of the book stored under [url]: the title lines of its file ("第…章"; "第…卷"
 * lines are volume rows, itemType 1). Empty when the book or its file is missing.
 */
fun readDbChapters(url: String): List<ChapterItem> {
    val file = File(appDb.bookDao.getBook(url)?.bookUrl ?: return emptyList())
    if (!file.isFile) return emptyList()
    return file.readLines().mapNotNull { line ->
        chapterTitle.find(line)?.let { line.trim() to (if (it.groupValues[1] == "卷") 1 else 0) }
    }.mapIndexed { index, (name, type) -> ChapterItem(id = index + 1, name = name, itemType = type) }
}
