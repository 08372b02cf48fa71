/*
 * Lists a comic's chapters, fetched from the server through OkApi on an IO dispatcher, and opens
 * the comic reader at the tapped row. The book comes from the intent, and the adapter holds
 * (chapter id, name) pairs. A click maps the row position back to the chapter id stored in that
 * pair.
 */
package io.legado.app.xnovel.work.ui.activitys

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.legado.app.databinding.NvActivityComicChapterListBinding
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.core.CoreBaseActivity
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.utils.GotoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 漫画目录: extra "convertBook"; a click opens the comic reader at that chapter.
 */
class ComicBookChapterListActivity : CoreBaseActivity<NvActivityComicChapterListBinding>() {

    override val binding by viewBindingActivity(NvActivityComicChapterListBinding::inflate)

    /** (chapter id, chapter name) */
    private val chapterAdapter = object :
        BaseQuickAdapter<Pair<Int, String>, BaseViewHolder>(android.R.layout.simple_list_item_1, null) {
        override fun convert(helper: BaseViewHolder, item: Pair<Int, String>) {
            helper.setText(android.R.id.text1, item.second)
        }
    }

    override fun initView() {
        // The cast throws if the extra is missing or is not a ConvertBook, so every caller must
        // put it.
        val book = intent.getSerializableExtra("convertBook") as ConvertBook
        title = book.getName()
        binding.rvChapter.layoutManager = LinearLayoutManager(this)
        chapterAdapter.bindToRecyclerView(binding.rvChapter)
        chapterAdapter.setOnItemClickListener { _, _, position ->
            GotoUtil.startComicReadBookActivity(book.getId(), chapterAdapter.data[position].first)
        }
        lifecycleScope.launch {
            // Only the network call runs on IO. replaceData runs back on the main thread after
            // withContext returns. A failed result changes nothing on screen, because only success
            // is handled.
            withContext(Dispatchers.IO) { OkApi.comicBookChapterList(book.getId()) }
                .onSuccess { model -> chapterAdapter.replaceData(model.list.map { it.id to it.name }) }
        }
    }
}
