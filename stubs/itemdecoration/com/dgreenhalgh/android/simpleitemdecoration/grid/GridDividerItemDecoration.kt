// Stand-in for SimpleItemDecoration's grid divider (library not served): draws the horizontal
// divider under every row but the last and the vertical divider right of every column but the last.
package com.dgreenhalgh.android.simpleitemdecoration.grid

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridDividerItemDecoration(
    private val horizontalDivider: Drawable?,
    private val verticalDivider: Drawable?,
    private val numColumns: Int
) : RecyclerView.ItemDecoration() {

    private val dividerHeight get() = horizontalDivider?.intrinsicHeight?.coerceAtLeast(0) ?: 0
    private val dividerWidth get() = verticalDivider?.intrinsicWidth?.coerceAtLeast(0) ?: 0

    private fun isLastColumn(position: Int) = position % numColumns == numColumns - 1

    private fun isLastRow(position: Int, count: Int) = position / numColumns == (count - 1) / numColumns

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        outRect.set(
            0, 0,
            if (isLastColumn(position)) 0 else dividerWidth,
            if (isLastRow(position, state.itemCount)) 0 else dividerHeight
        )
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            if (!isLastRow(position, state.itemCount)) horizontalDivider?.run {
                setBounds(child.left, child.bottom, child.right + dividerWidth, child.bottom + dividerHeight)
                draw(c)
            }
            if (!isLastColumn(position)) verticalDivider?.run {
                setBounds(child.right, child.top, child.right + dividerWidth, child.bottom)
                draw(c)
            }
        }
    }
}
