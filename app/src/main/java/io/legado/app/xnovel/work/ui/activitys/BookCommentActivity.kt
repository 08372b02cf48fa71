/*
 * Lists the talks on one book and lets a logged-in user post a new one. initView reads the extras
 * once, wires the list and the send button, and then loads the first page. After a post succeeds,
 * the input is cleared and the list is loaded again, so the new talk appears. Requests run in
 * lifecycleScope and end when the activity is destroyed.
 */
package io.legado.app.xnovel.work.ui.activitys

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.legado.app.App
import io.legado.app.R
import io.legado.app.databinding.NvActivityBookCommentBinding
import io.legado.app.utils.clickWithTrigger
import io.legado.app.utils.msg
import io.legado.app.utils.toastOnUi
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.core.CoreBaseActivity
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.resp.BookTalkItem
import io.legado.app.xnovel.work.manager.UserCenterManager
import io.legado.app.xnovel.work.utils.GotoUtil
import kotlinx.coroutines.launch

/**
 * 书评列表: extras "bookId" and "bookType" (an App.AppBookType name); a logged-in user posts a talk.
 */
class BookCommentActivity : CoreBaseActivity<NvActivityBookCommentBinding>() {

    override val binding by viewBindingActivity(NvActivityBookCommentBinding::inflate)

    private val talkAdapter = BookTalkAdapter()
    private var bookId = 0
    /**
     * Set to false for any bookType other than the novel name, including a missing extra, and then
     * sent to the API as the book kind.
     */
    private var isNovel = true

    override fun initView() {
        bookId = intent.getIntExtra("bookId", 0)
        isNovel = intent.getStringExtra("bookType") == App.AppBookType.NOVEL_BOOK.name
        binding.rvTalk.layoutManager = LinearLayoutManager(this)
        // The adapter is bound before setEmptyView so the empty layout has a RecyclerView to
        // inflate into.
        talkAdapter.bindToRecyclerView(binding.rvTalk)
        talkAdapter.setEmptyView(R.layout.nv_emptyview_style1)
        binding.tvSend.clickWithTrigger { sendTalk() }
        loadTalks()
    }

    private fun loadTalks() {
        lifecycleScope.launch {
            // Only page 1 is requested; on failure the current rows stay and no message is shown.
            OkApi.bookTalkList(bookId, isNovel, 1).onSuccess { talkAdapter.replaceData(it.list) }
        }
    }

    private fun sendTalk() {
        // A guest is sent to login, and the typed text is kept.
        if (!UserCenterManager.isLogin()) {
            GotoUtil.gotoLogin(true)
            return
        }
        lifecycleScope.launch {
            // The text is sent exactly as typed, with no check for empty input.
            OkApi.bookTalkNew(bookId, isNovel, binding.etTalk.text.toString())
                .onSuccess {
                    binding.etTalk.setText("")
                    loadTalks()
                }
                .onFailure { toastOnUi(it.msg) }
        }
    }
}

/** 书评行: 用户名和内容 */
class BookTalkAdapter : BaseQuickAdapter<BookTalkItem, BaseViewHolder>(R.layout.nv_item_book_talk, null) {
    /**
     * Each row shows the poster's name and the talk text.
     */
    override fun convert(helper: BaseViewHolder, item: BookTalkItem) {
        helper.setText(R.id.tv_talk_name, item.user_name)
        helper.setText(R.id.tv_talk_content, item.content)
    }
}
