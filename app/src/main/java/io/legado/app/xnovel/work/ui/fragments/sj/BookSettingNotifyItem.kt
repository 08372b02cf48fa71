/*
 * Asks the shelf list adapter to redraw one row by position, and does nothing if the binding or
 * adapter is gone.
 */
package io.legado.app.xnovel.work.ui.fragments.sj

class BookSettingNotifyItem(private val fragment: SjComicFragment, private val index: Int) {
    operator fun invoke() {
        val adapter = fragment.binding?.rvSjComic?.adapter ?: return
        adapter.notifyItemChanged(index)
    }
}
