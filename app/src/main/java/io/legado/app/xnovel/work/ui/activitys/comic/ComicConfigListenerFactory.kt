/*
 * Builds the preference-change listener for the comic reader. When a reader setting changes, the
 * matching key either pushes a freshly read ComicSPUtil value into the activity's danmaku context
 * or calls one of the activity's refresh methods. The listener ignores the SharedPreferences
 * argument it receives and reads the new value through ComicSPUtil, so the value applied is
 * whatever ComicSPUtil returns at callback time.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.content.SharedPreferences
import io.legado.app.xnovel.work.manager.ComicSPUtil
import master.flame.danmaku.danmaku.model.BaseDanmaku

class ComicConfigListenerFactory(private val activity: ComicReadActivity): Function0<SharedPreferences.OnSharedPreferenceChangeListener> {
    /**
     * Each call creates a new listener object, and SharedPreferences unregisters listeners by
     * instance, so the caller has to keep the exact one it registered.
     */
    override fun invoke(): SharedPreferences.OnSharedPreferenceChangeListener {
        // Keys not listed below are ignored.
        return SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when(key){
                "danmu_font_size_level" ->{
                    // Level is zero-based: level 0 gives scale 0.25 and level 3 gives 1.0.
                    activity.danmuManager.danmuContext.setScaleTextSize((ComicSPUtil.danmuFontSizeLevel + 1) * 0.25f)
                }
                "danmu_transparency_level" ->{
                    // Stored as a percentage; 60 becomes 0.6.
                    activity.danmuManager.danmuContext.setDanmakuTransparency(ComicSPUtil.danmuTransparencyLevel / 100f)
                }
                "reader_brightness_level" ->{
                    // Brightness changes reuse the night-mode refresh rather than having a
                    // separate one.
                    activity.refreshNightMode()
                }
                "danmu_max_lines" ->{
                    // The stored value is zero-based, so 2 allows 3 lines.
                    activity.danmuManager.danmuContext.setMaximumLines(mapOf(Pair(BaseDanmaku.TYPE_SCROLL_RL,ComicSPUtil.danmuMaxLines + 1)))
                }
                "danmu_enable" ->{
                    activity.refreshDanmuEnable()
                }
                "night_mode_setting" ->{
                    activity.refreshNightMode()
                }
                "read_mode_setting" ->{
                    activity.refreshReadMode()
                }
                "orientation_type_setting" ->{
                    activity.refreshOrientationType()
                }
                "danmu_speed" ->{
                    // A higher level gives a smaller factor: level 0 gives 1.25 and level 4 gives
                    // 0.25.
                    activity.danmuManager.danmuContext.setScrollSpeedFactor(1.5f - (ComicSPUtil.danmuSpeed + 1) * 0.25f)
                }
            }
        }
    }
}
