/*
 * Turns a tap on a text view into a coroutine that opens the text chapters for the book info given
 * at construction.
 */
package io.legado.app.xnovel.work.ui.activitys

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import io.legado.app.xnovel.work.bean.ConvertBookInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BookTextClickHandler(
    private val activity: BookIntroduceActivity,
    private val info: ConvertBookInfo
) : (AppCompatTextView) -> Unit {
    override fun invoke(clicked: AppCompatTextView) {
        // The work runs on the IO dispatcher in the activity's lifecycle scope, so the tap returns
        // at once.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            openBookTextChapters(activity, info)
        }
    }
}
