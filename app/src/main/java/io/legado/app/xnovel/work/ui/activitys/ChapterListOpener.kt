/*
 * Opens a chapter list screen when a layout is tapped. Novels go to one routed chapter list
 * activity, and every other book type goes to the comic chapter list. Each route receives the book
 * as the serializable "convertBook" extra.
 */
package io.legado.app.xnovel.work.ui.activitys

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import io.legado.app.App
import io.legado.app.xnovel.core.utils.ARouterUtil
import io.legado.app.xnovel.work.bean.ConvertBookInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChapterListOpener(
    private val activity: BookIntroduceActivity,
    private val info: ConvertBookInfo
) : (RelativeLayout) -> Unit {
    override fun invoke(clicked: RelativeLayout) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Any bookType other than NOVEL_BOOK takes the comic route. Both branches build the
            // same bundle and differ only in the route path, and the route is started from the IO
            // coroutine.
            if (activity.bookType == App.AppBookType.NOVEL_BOOK) {
                val bundle = Bundle()
                bundle.putSerializable(
                    "convertBook",
                    info.book
                )
                ARouterUtil.startActivity(
                    "/activity/ChapterListActivity",
                    bundle
                )
            } else {
                val bundle = Bundle()
                bundle.putSerializable(
                    "convertBook",
                    info.book
                )
                ARouterUtil.startActivity(
                    "/activity/ComicBookChapterListActivity",
                    bundle
                )
            }
        }
    }
}
