/*
 * A generic RecyclerView adapter: each row is inflated from the comic chapter list item layout,
 * and all binding goes to the caller's convert lambda with the holder, position and item from
 * datas.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.legado.app.databinding.ItemComicChapterListBinding

class ComicBookMarkAdapter<T>(
    var convert: (Holder, Int, T) -> Unit = { _, _, _ -> }
) : RecyclerView.Adapter<ComicBookMarkAdapter.Holder>() {

    // Callers replace or mutate this list directly, and nothing here notifies the adapter, so
    // every edit needs a separate notify call.
    var datas = mutableListOf<T>()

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
