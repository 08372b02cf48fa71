package io.legado.app.xnovel.work.utils

import io.legado.app.utils.runOnUI
import io.legado.app.xnovel.work.api.resp.ChapterItem
import org.jsoup.Jsoup
import kotlin.concurrent.thread

/**
 * Scrapes another source's pages.
 */
object JsoupUtil {

    /**
     * Reads the chapter-list page at [url]: each link is one chapter, in page order. Runs off the
     * main thread and answers on it; a page that can't be read or holds no link calls [failure].
     */
    fun jsoupChapterList(
        url: String,
        sourceId: Int,
        success: (MutableList<ChapterItem>) -> Unit,
        failure: () -> Unit
    ) {
        thread {
            val result = runCatching {
                Jsoup.connect(url).get().select("a[href]").mapIndexed { index, link ->
                    val href = link.absUrl("href")
                    // The chapter id is the link's last number, else its place in the list.
                    val id = Regex("(\\d+)\\D*$").find(href)?.groupValues?.get(1)?.toIntOrNull() ?: (index + 1)
                    ChapterItem(id = id, name = link.text(), url = href)
                }.toMutableList().ifEmpty { error("no chapter on source $sourceId") }
            }
            runOnUI { result.onSuccess(success).onFailure { failure() } }
        }
    }
}
