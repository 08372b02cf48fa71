/*
 * Searches books by the typed name, with App.appBookTypeIsNovel() choosing the kind, and lists the
 * results by name. Tapping a result opens its introduce page, passing the book's id and the name
 * of its type. Each successful search replaces the whole list. A failure leaves the list as it was
 * and shows the error message as a toast.
 */
package io.legado.app.xnovel.work.ui.activitys

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.legado.app.App
import io.legado.app.databinding.NvActivitySearchBinding
import io.legado.app.utils.clickWithTrigger
import io.legado.app.utils.msg
import io.legado.app.utils.toastOnUi
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.core.CoreBaseActivity
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.utils.GotoUtil
import kotlinx.coroutines.launch

/**
 * 搜索: books of the current type (App.appBookType) by name; a result opens the book's detail.
 */
class SearchActivity : CoreBaseActivity<NvActivitySearchBinding>() {

    override val binding by viewBindingActivity(NvActivitySearchBinding::inflate)

    private val resultAdapter = object :
        BaseQuickAdapter<ConvertBook, BaseViewHolder>(android.R.layout.simple_list_item_1, null) {
        override fun convert(helper: BaseViewHolder, item: ConvertBook) {
            helper.setText(android.R.id.text1, item.getName())
        }
    }

    override fun initView() {
        binding.rvResult.layoutManager = LinearLayoutManager(this)
        resultAdapter.bindToRecyclerView(binding.rvResult)
        // The position indexes the adapter's current data, so it refers to the list from the
        // latest successful search.
        resultAdapter.setOnItemClickListener { _, _, position ->
            val book = resultAdapter.data[position]
            GotoUtil.startBookIntroduceActivity(book.getId(), book.getBookType().name)
        }
        binding.tvSearch.clickWithTrigger {
            // The call is launched in lifecycleScope, so a search still running when the activity
            // is destroyed is cancelled. An empty text is sent as is, because nothing checks it
            // here.
            lifecycleScope.launch {
                OkApi.bookSearch(binding.etSearch.text.toString(), App.appBookTypeIsNovel())
                    .onSuccess { resultAdapter.replaceData(it.list) }
                    .onFailure { toastOnUi(it.msg) }
            }
        }
    }
}
