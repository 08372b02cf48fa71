/*
 * A vertical list layout that lays out 5000 extra pixels beyond the viewport, so nearby comic
 * pages are prepared before they scroll into view.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ReaderLayoutManager(activity: ComicReadActivity) : LinearLayoutManager(activity) {
    override fun getExtraLayoutSpace(state: RecyclerView.State?): Int {
        return 5000
    }

}
