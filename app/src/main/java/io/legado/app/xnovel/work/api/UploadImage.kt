/*
 * Sends the given file under the form field "files" in a synchronous POST and returns the raw
 * response.
 */
package io.legado.app.xnovel.work.api

import com.lzy.okgo.OkGo
import okhttp3.Response
import java.io.File

/**
 * @param file 上传文件
 */
fun uploadImage(file: File?): Response {
    return OkGo.post<Response>(OkApiSwitch.host + "/api/User-UploadImage")
            .params("files", file)
            .execute()
}
