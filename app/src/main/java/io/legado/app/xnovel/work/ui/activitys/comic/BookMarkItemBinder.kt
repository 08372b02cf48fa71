/*
 * Binds one bookmark row. It shows the title, sends a tap to BookMarkClickAction for that
 * bookmark, and on long press opens an action dialog that carries the bookmark as a parcelable.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.os.Bundle
import io.legado.app.data.entities.comic.ComicBookMark
import io.legado.app.utils.clickWithTrigger

class BookMarkItemBinder(private val activity: ComicReadActivity): Function3<ComicBookMarkAdapter.Holder, Int, ComicBookMark, Unit>{
    override fun invoke(holder: ComicBookMarkAdapter.Holder, position: Int, data: ComicBookMark) {
        with(holder.binding){
            tvItem.text = data.title
            layoutMain.clickWithTrigger(
                action = BookMarkClickAction(activity, data),
            )
            layoutMain.setOnLongClickListener {
                val bookMarkActionDialog = ComicBookMarkActionDialog()
                val bundle = Bundle()
                bundle.putParcelable("bookMark", data)
                bookMarkActionDialog.arguments = bundle
                bookMarkActionDialog.show(activity.supportFragmentManager, "ComicBookMarkActionDialog")
                // Returning true consumes the long press, so the same gesture is not also
                // delivered as a click.
                true
            }
        }
    }
}
