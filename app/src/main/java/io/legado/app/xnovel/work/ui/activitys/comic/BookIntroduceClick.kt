/*
 * On a click, packs the reader's bookId and a converted copy of the book info into a Bundle and
 * routes to the book introduction screen by its path.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.os.Bundle
import android.widget.RelativeLayout
import io.legado.app.data.entities.comic.ComicBookInfoEntity
import io.legado.app.utils.EntityExtensions
import io.legado.app.xnovel.core.utils.ARouterUtil
import io.legado.app.xnovel.work.bean.ConvertBook

class BookIntroduceClick(
    private val activity: ComicReadActivity,
    private val bookInfo: ComicBookInfoEntity
) : (RelativeLayout) -> Unit {
    override fun invoke(clicked: RelativeLayout) {
        val bundle = Bundle()
        bundle.putInt("bookId", activity.bookId)
        // ConvertBook is passed through putSerializable, so it has to be Serializable for this
        // line to compile.
        bundle.putSerializable("origin_Book", ConvertBook(EntityExtensions.comicBookInfoEntityToComicBook(bookInfo)))
        ARouterUtil.startActivity("/activity/BookIntroduceActivity", bundle)
    }
}
