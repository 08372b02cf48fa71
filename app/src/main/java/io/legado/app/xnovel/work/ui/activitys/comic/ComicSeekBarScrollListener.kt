/*
 * Uses the same release-to-scroll logic as the danmu seek bar listener: the progress is added to
 * the index of the current chapter's first adapter item.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.widget.SeekBar

class ComicSeekBarScrollListener(private val activity: ComicReadActivity) : SeekBar.OnSeekBarChangeListener{
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Position of the first item of the current chapter, offset by the seek progress
        val list = activity.contentAdapter.snapshot()
        val index = list.firstOrNull {
            it?.chapterId == (activity.viewModel.getNowChapter()?.id?:-1)
        }?.let { list.indexOf(it) }?:0
        // A null seekBar scrolls to position 0, and the offset of 0 puts the item at the top.
        activity.readerLayoutManager.scrollToPositionWithOffset(seekBar?.progress?.plus(index)?:0,0)
    }
}
