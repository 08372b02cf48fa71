/*
 * Posts the new user name as a form parameter, returning the raw OkHttp response.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response

suspend fun editUserName(name: String): Response {
    return OkGo.post<String>("${OkApiSwitch.host}/api/user-editName")
        .params("name", name)
        .execute()
}
