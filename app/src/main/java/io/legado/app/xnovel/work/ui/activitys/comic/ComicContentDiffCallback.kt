/*
 * Matches comic content items by contentId alone, and uses that same check for contents, so items
 * with equal ids never count as changed.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import androidx.recyclerview.widget.DiffUtil

class ComicContentDiffCallback : DiffUtil.ItemCallback<ComicContent>() {

    override fun areItemsTheSame(oldItem: ComicContent, newItem: ComicContent): Boolean {
        return oldItem.contentId == newItem.contentId
    }

    override fun areContentsTheSame(oldItem: ComicContent, newItem: ComicContent): Boolean {
        return oldItem.contentId == newItem.contentId
    }
}
