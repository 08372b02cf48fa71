/*
 * Formats millisecond times by pattern, building a new SimpleDateFormat in the default locale for
 * each call.
 */
package io.legado.app.xnovel.work.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /** time 为毫秒 */
    fun getFormatTime(time: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
}
