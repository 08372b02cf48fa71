/*
 * Probes the host passed in, not the shared one, with a blocking GET.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

/**
 * 测试api是否可用
 */
fun testApi(host:String): Response {
    return OkGo.get<String>("${host}/api/TestApi-Test")
        .execute()
}
