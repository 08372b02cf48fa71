package io.legado.app.ui.widget.recycler

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration
import io.legado.app.R

/** A thin line between the rows of a vertical list. */
class VerticalDivider(context: Context) : DividerItemDecoration(context, VERTICAL) {
    init {
        setDrawable(context.getDrawable(R.drawable.novel_divider_hor)!!)
    }
}
