/*
 * Binds one chapter row. It shows the chapter name, draws the index marker only on the row whose
 * position equals the adapter's selected item, and sends a tap to ChapterClickAction for that
 * chapter.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.os.Build
import android.view.View
import io.legado.app.R
import io.legado.app.data.entities.comic.ComicBookChapterEntity
import io.legado.app.utils.clickWithTrigger

class ChapterItemBinder(
    private val adapter: ChapterAdapter<ComicBookChapterEntity>,
    private val activity: ComicReadActivity
): Function3<ChapterAdapter.Holder, Int, ComicBookChapterEntity, Unit> {
    override fun invoke(holder: ChapterAdapter.Holder, position: Int, data: ComicBookChapterEntity) {
        with(holder.binding){
            tvItem.text = data.name
            // A resource id of 0 means no drawable, which clears the marker on rows recycled from
            // a previously selected position.
            val drawable = if(adapter.selectedItem == position) R.mipmap.ic_chapter_index else 0
            // Put the marker at the start side, honouring the layout direction
            val isLtr = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || tvItem.layoutDirection == View.LAYOUT_DIRECTION_LTR
            tvItem.setCompoundDrawablesWithIntrinsicBounds(if(isLtr) drawable else 0,
                0,
                if(isLtr) 0 else drawable,
                0
            )
            layoutMain.clickWithTrigger(
                action = ChapterClickAction(activity, data),
            )
        }
    }
}
