// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
// only the members this app calls. Rows come from [layoutResId] (or from the subclass's view types), an empty
// view stands alone while there is no data, and the footer layout follows the rows while it holds a view.
package com.chad.library.adapter.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

abstract class BaseQuickAdapter<T, K : BaseViewHolder>(
    private val layoutResId: Int,
    data: List<T>?
) : RecyclerView.Adapter<K>() {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    var data: MutableList<T> = data?.toMutableList() ?: ArrayList()
        private set
    private var recyclerView: RecyclerView? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var emptyLayout: FrameLayout? = null
    private var footer: LinearLayout? = null

    val emptyView: View
        get() = emptyLayout!!

    val footerLayout: LinearLayout
        get() = footer ?: LinearLayout(recyclerView!!.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            footer = this
        }

    protected abstract fun convert(helper: K, item: T)

    fun bindToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        recyclerView.adapter = this
    }

    fun setEmptyView(layoutResId: Int) {
        val parent = recyclerView!!
        emptyLayout = FrameLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(LayoutInflater.from(parent.context).inflate(layoutResId, this, false))
        }
        notifyDataSetChanged()
    }

    fun addFooterView(view: View) {
        footerLayout.addView(view)
        notifyDataSetChanged()
    }

    fun removeAllFooterView() {
        footer?.removeAllViews()
        notifyDataSetChanged()
    }

    fun replaceData(newData: Collection<T>) {
        if (newData !== data) {
            data.clear()
            data.addAll(newData)
        }
        notifyDataSetChanged()
    }

    fun addData(newData: Collection<T>) {
        data.addAll(newData)
        // BRVAH notifies only the inserted range here; this stub redraws the whole list.
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T? = data.getOrNull(position)

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    private fun showsEmpty() = data.isEmpty() && emptyLayout != null

    private fun showsFooter() = (footer?.childCount ?: 0) > 0

    /**
     * No header or load-more items here, unlike BRVAH, whose count adds them too.
     */
    override fun getItemCount(): Int = if (showsEmpty()) 1 else data.size + if (showsFooter()) 1 else 0

    override fun getItemViewType(position: Int): Int = when {
        showsEmpty() -> EMPTY_VIEW
        position == data.size -> FOOTER_VIEW
        else -> getDefItemViewType(position)
    }

    protected open fun getDefItemViewType(position: Int): Int = 0

    protected open fun getLayoutId(viewType: Int): Int = layoutResId

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        val view = when (viewType) {
            EMPTY_VIEW -> emptyLayout!!.also { (it.parent as? ViewGroup)?.removeView(it) }
            FOOTER_VIEW -> footerLayout.also { (it.parent as? ViewGroup)?.removeView(it) }
            else -> LayoutInflater.from(parent.context).inflate(getLayoutId(viewType), parent, false)
        }
        // BRVAH builds the adapter's own holder class K by reflection, with BaseViewHolder as the
        // fallback; this stub always makes a plain BaseViewHolder.
        val holder = BaseViewHolder(view) as K
        if (viewType != EMPTY_VIEW && viewType != FOOTER_VIEW) {
            view.setOnClickListener {
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(this, it, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        if (holder.itemViewType != EMPTY_VIEW && holder.itemViewType != FOOTER_VIEW) convert(holder, data[position])
    }

    companion object {
        const val EMPTY_VIEW = 0x00000555
        const val FOOTER_VIEW = 0x00000333
    }
}
