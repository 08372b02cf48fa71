/*
 * Holds one Gson instance that is shared for JSON conversion.
 */
package io.legado.app.xnovel.work.utils

import com.google.gson.Gson

object MyGson {
    val gson = Gson()
}
