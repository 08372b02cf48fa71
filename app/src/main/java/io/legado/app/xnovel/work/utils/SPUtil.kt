/*
 * Reads and writes app settings in the private "sp_config" SharedPreferences. Each put commits
 * with apply(), so the disk write happens later, while reads in the same process see the new value
 * at once.
 */
package io.legado.app.xnovel.work.utils

import android.content.Context
import android.content.SharedPreferences
import io.legado.app.App

/**
 * 应用设置
 */
object SPUtil {
    /**
     * A getter, so every access fetches the preferences from App.application instead of keeping
     * them in a field.
     */
    private val sp: SharedPreferences
        get() = App.application.getSharedPreferences("sp_config", Context.MODE_PRIVATE)

    /** 性别偏好: 1 男, 2 女 */
    fun get_sp_config_sexpianhao(): Int = sp.getInt("sp_config_sexpianhao", 1)

    fun put_sp_config_sexpianhao(sex: Int) = sp.edit().putInt("sp_config_sexpianhao", sex).apply()

    /** 书架自动上传 */
    fun get_sp_config_auto_upload_sj(): Boolean = sp.getBoolean("sp_config_auto_upload_sj", true)

    fun put_sp_config_auto_upload_sj(auto: Boolean) =
        sp.edit().putBoolean("sp_config_auto_upload_sj", auto).apply()

    /** 最后阅读的书籍, LastReadBean 的 json */
    fun set_last_read_book(json: String) = sp.edit().putString("last_read_book", json).apply()
}
