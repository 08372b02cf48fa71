/*
 * Fetches the host configuration with a blocking GET, using whichever host OkApiSwitch holds at
 * call time.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 获取config/api/config-hosts
 */
fun configHosts(): Response {
    return OkGo.get<String>(OkApiSwitch.host + "/api/config-hosts")
        .execute()
}
