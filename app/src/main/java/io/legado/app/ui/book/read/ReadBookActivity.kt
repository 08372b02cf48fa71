package io.legado.app.ui.book.read

import androidx.lifecycle.lifecycleScope
import io.legado.app.databinding.NvActivityReadBookBinding
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.core.CoreBaseActivity
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.resp.ChapterItem
import io.legado.app.xnovel.work.manager.SpBookStatusManager
import io.legado.app.xnovel.work.ui.activitys.readDbChapters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The novel reader in its plainest form: the book and the chapter it was asked to open, from the
 * extras GotoUtil.startPureReadBookActivity puts, through the source stored for the book.
 */
open class ReadBookActivity : CoreBaseActivity<NvActivityReadBookBinding>() {

    override val binding by viewBindingActivity(NvActivityReadBookBinding::inflate)

    /** Bottom dialogs open over the reader; each counts itself out on dismiss. */
    var bottomDialog = 0

    var book_id = 0

    override fun initView() {
        book_id = intent.getIntExtra("book_id", 0)
        val chapterId = intent.getIntExtra("chapter_id", -1)
        binding.tvBookName.text = intent.getStringExtra("book_name")
        if (intent.getBooleanExtra("is_local_file", false)) {
            val url = intent.getStringExtra("local_file_url") ?: ""
            lifecycleScope.launch {
                showChapter(withContext(Dispatchers.IO) { readDbChapters(url) }, chapterId)
            }
        } else {
            // A stored source that points at an internal book reads that book's chapters.
            val listBookId = SpBookStatusManager.getCurrentBookStatus(book_id).internal_book_id.takeIf { it > 0 } ?: book_id
            OkApi.book_chapterList(listBookId, owner, success = { showChapter(it.convertList(), chapterId) }, failure = {})
        }
    }

    /** chapter_id -1 (none asked) opens the first chapter. */
    private fun showChapter(chapters: List<ChapterItem>, chapterId: Int) {
        val chapters = chapters.filter { it.itemType == 0 }
        binding.tvChapterName.text = (chapters.firstOrNull { it.id == chapterId } ?: chapters.firstOrNull())?.name
    }
}
