/*
 * Lets one RecyclerView adapter show several row layouts: each item reports its itemType, and
 * addItemType maps each type to a layout.
 */
package io.legado.app.xnovel.core.adapter

import android.util.SparseIntArray
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/** A quick adapter whose rows take their layout from the item's type ([addItemType]). */
abstract class BaseMultiDelegateQuickAdapter<T : MultiItemEntity>(data: List<T>?) :
    BaseQuickAdapter<T, BaseViewHolder>(0, data) {

    private val layouts = SparseIntArray()

    fun addItemType(type: Int, layoutResId: Int) {
        layouts.put(type, layoutResId)
    }

    override fun getDefItemViewType(position: Int): Int = data[position].itemType

    /**
     * A type that was never registered gives 0, the same layout id that is passed to the
     * superclass.
     */
    override fun getLayoutId(viewType: Int): Int = layouts.get(viewType)
}
