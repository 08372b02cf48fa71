/*
 * Reads and writes the comic reader's settings in the "comic_config" preferences. Every getter
 * reads the file again, so a value saved with a setter shows up on the next read. The key strings
 * must match the ones the reader's listeners watch.
 */
package io.legado.app.xnovel.work.manager

import android.content.Context
import android.content.SharedPreferences
import io.legado.app.App

/**
 * 漫画阅读器设置; 键名与 ComicConfigListenerFactory 监听的一致
 */
object ComicSPUtil {
    val sp: SharedPreferences
        get() = App.application.getSharedPreferences("comic_config", Context.MODE_PRIVATE)

    private fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    /** 0..3, 缩放为 (level + 1) * 0.25 */
    val danmuFontSizeLevel: Int
        get() = sp.getInt("danmu_font_size_level", 3)

    fun setDanmuFontSizeLevel(level: Int) = putInt("danmu_font_size_level", level)

    /** 百分比 */
    val danmuTransparencyLevel: Int
        get() = sp.getInt("danmu_transparency_level", 100)

    fun setDanmuTransparencyLevel(level: Int) = putInt("danmu_transparency_level", level)

    /** 行数减一 */
    val danmuMaxLines: Int
        get() = sp.getInt("danmu_max_lines", 2)

    fun setDanmuMaxLines(lines: Int) = putInt("danmu_max_lines", lines)

    /** 0..4, 越大越快 */
    val danmuSpeed: Int
        get() = sp.getInt("danmu_speed", 1)

    fun setDanmuSpeed(speed: Int) = putInt("danmu_speed", speed)

    fun getDanmuEnable(): Boolean = sp.getBoolean("danmu_enable", true)

    fun getReadMode(): ComicReadMode =
        ComicReadMode.valueOf(sp.getString("read_mode_setting", ComicReadMode.Scroll.name)!!)

    fun getNightMode(): Boolean = sp.getBoolean("night_mode_setting", false)

    /** 0..100 */
    fun getReaderBrightnessLevel(): Int = sp.getInt("reader_brightness_level", 100)

    /** 0 竖屏, 1 横屏 */
    fun getOrientationType(): Int = sp.getInt("orientation_type_setting", 0)
}
