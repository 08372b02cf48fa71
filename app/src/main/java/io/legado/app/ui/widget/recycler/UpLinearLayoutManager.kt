package io.legado.app.ui.widget.recycler

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical LinearLayoutManager whose scrollToPosition puts the item at the top of the list.
 */
class UpLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun scrollToPosition(position: Int) {
        scrollToPositionWithOffset(position, 0)
    }
}
