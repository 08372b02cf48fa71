/*
 * Saves the danmu speed on every progress change, whether from the user or from code, then runs
 * the default listener handling.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.widget.SeekBar
import io.legado.app.ui.widget.seekbar.SeekBarChangeListener
import io.legado.app.xnovel.work.manager.ComicSPUtil

class DanmuSpeedSeekBarListener : SeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        ComicSPUtil.setDanmuSpeed(progress);
        super.onProgressChanged(seekBar, progress, fromUser)
    }

}
