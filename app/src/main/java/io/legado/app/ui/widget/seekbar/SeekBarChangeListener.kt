package io.legado.app.ui.widget.seekbar

import android.widget.SeekBar

/**
 * SeekBar listener whose callbacks do nothing unless overridden.
 */
interface SeekBarChangeListener : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = Unit

    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
}
