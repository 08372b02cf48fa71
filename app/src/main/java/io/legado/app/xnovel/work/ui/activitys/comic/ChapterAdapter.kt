/*
 * A RecyclerView adapter whose rows are bound entirely by the convert lambda, which gets the
 * holder, the position and the item. Its user sets convert and selectedItem; this class only
 * stores them.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.legado.app.databinding.ItemComicChapterListBinding

/**
 * The chapter panel's list; selectedItem is the row of the chapter being read.
 */
class ChapterAdapter<T>(
    var convert: (Holder, Int, T) -> Unit = { _, _, _ -> }
) : RecyclerView.Adapter<ChapterAdapter.Holder>() {

    // The value -1 matches no row, so nothing is highlighted until a position is set.
    var selectedItem = -1
    private var datas = mutableListOf<T>()

    // The list is kept as given and no change is notified, so the caller must refresh the adapter
    // afterwards.
    fun setDatas(list: MutableList<T>) {
        datas = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(ItemComicChapterListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        convert.invoke(holder, position, datas[position])
    }

    class Holder(val binding: ItemComicChapterListBinding) : RecyclerView.ViewHolder(binding.root)
}
