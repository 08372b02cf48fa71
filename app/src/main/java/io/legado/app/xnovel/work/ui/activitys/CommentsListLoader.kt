/*
 * Fills the introduction's comment section from a fetched talk list. It drops disliked entries,
 * keeps the first three, and switches the empty view. It also shows a "more" footer when needed,
 * and wires both that footer and the write button to the comment activity.
 */
package io.legado.app.xnovel.work.ui.activitys

import androidx.appcompat.widget.AppCompatTextView
import io.legado.app.R
import io.legado.app.utils.gone
import io.legado.app.utils.visible
import io.legado.app.xnovel.work.api.resp.BookTalkList

fun BookIntroduceActivity.loadCommentsList(list: BookTalkList) {
    with(binding.nvIntroduceChapterwithcomment) {
        // Show at most three comments that are not disliked
        commentListAdapter.replaceData(list.list.filter { !it.is_dislike() }
            .let {
                // The upper bound is the smaller of size and 3. For example, five kept comments
                // give rows 0 to 2, two give both rows, and an empty list gives no rows.
                it.subList(
                    0,
                    if (it.size > 3) 3 else it.size
                )
            })
        // The empty view follows the rows shown; the footer check uses the unfiltered list.
        if (commentListAdapter.data.isEmpty()) {
            commentListAdapter.emptyView.visible()
        } else {
            commentListAdapter.emptyView.gone()
        }
        // With four comments of which two are disliked, only two rows show, yet the footer still
        // appears because this count is taken before filtering.
        if (list.list.size > 3) {
            run {
                commentListAdapter.footerLayout.visible()
            }.apply {
                commentListAdapter.footerLayout.findViewById<AppCompatTextView>(R.id.textview).text =
                    "查看更多"
            }
            commentListAdapter.footerLayout.setOnClickListener {
                gotoBookCommentActivity()
            }
        } else {
            // The footer is hidden and then all footer views are removed from the adapter.
            commentListAdapter.footerLayout.gone()
            commentListAdapter.removeAllFooterView()
        }
        commentWrite.setOnClickListener {
            gotoBookCommentActivity()
        }
    }
}
