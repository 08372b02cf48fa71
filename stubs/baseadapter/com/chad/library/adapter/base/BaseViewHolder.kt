// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
// only the members this app calls.
package com.chad.library.adapter.base

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun <T : View> getView(viewId: Int): T = itemView.findViewById<T>(viewId)!!

    fun setText(viewId: Int, value: CharSequence?): BaseViewHolder = apply { getView<TextView>(viewId).text = value }

    fun setTextColor(viewId: Int, textColor: Int): BaseViewHolder = apply { getView<TextView>(viewId).setTextColor(textColor) }

    /** [visible] true shows the view, false hides it (GONE). */
    fun setGone(viewId: Int, visible: Boolean): BaseViewHolder = apply {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
