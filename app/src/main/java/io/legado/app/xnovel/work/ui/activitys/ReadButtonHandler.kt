/*
 * Handles a tap on the read button. For novels, a saved status for the book id decides the path:
 * if it passes, the reader is reopened or the book is shelved and read. Otherwise the source
 * selection drawer opens with the book. Other book types go straight to the comic reader using the
 * activity's bookId.
 */
package io.legado.app.xnovel.work.ui.activitys

import android.app.Activity
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import com.kproduce.roundcorners.RoundTextView
import io.legado.app.App
import io.legado.app.help.LifecycleHelp
import io.legado.app.ui.book.read.pure.PureReadBookActivity
import io.legado.app.xnovel.work.bean.ConvertBookInfo
import io.legado.app.xnovel.work.manager.SpBookStatusManager
import io.legado.app.xnovel.work.utils.GotoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReadButtonHandler(
    private val activity: BookIntroduceActivity,
    private val info: ConvertBookInfo
) : (RoundTextView) -> Unit {
    override fun invoke(clicked: RoundTextView) {
        if (activity.bookType == App.AppBookType.NOVEL_BOOK) {
            // Last open reader activity, if any
            var readActivity: Activity? = null
            // Every tracked entry is checked, so a later match overwrites an earlier one. An entry
            // whose get() returns null fails the type check and is skipped.
            LifecycleHelp.activities.forEach {
                val current = it.get()
                if (current is PureReadBookActivity) {
                    readActivity = current
                }
            }
            // info.book must be non-null here and in every branch below, or the assertion throws.
            if (SpBookStatusManager.checkBookStatus(info.book!!.getId())) {
                // Only when the open reader shows this same book id is it restarted directly, with
                // -1 for both position arguments. Otherwise the book is added to the shelf on IO
                // and the reader opens at it.
                if (readActivity != null && (readActivity as PureReadBookActivity).book_id == info.book!!.getId()) {
                    GotoUtil.startPureReadBookActivity(
                        info.book!!.getNovelBook(),
                        -1,
                        -1
                    )
                } else {
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        activity.addBookToShelf(info, read = true)
                    }
                }
            } else {
                activity.binding.drawerLayout.openDrawer(GravityCompat.START)
                activity.binding.sourceSelectDrawerView
                    .initData(
                        info.book!!.getNovelBook(),
                        activity.binding.drawerLayout
                    )
            }
        } else {
            // Non-novel types skip the status and shelf checks and use the activity's bookId
            // rather than info.book.
            GotoUtil.startComicReadBookActivity(
                activity.bookId
            )
        }
    }
}
