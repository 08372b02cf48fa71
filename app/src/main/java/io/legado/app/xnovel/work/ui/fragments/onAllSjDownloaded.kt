/*
 * Shows a success or failure toast for the combined download, then always dismisses the
 * WaitDialog; this one is a plain function, not a NavTabSjFragment extension.
 */
package io.legado.app.xnovel.work.ui.fragments

import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.work.api.resp.RespJson
import io.legado.app.xnovel.work.ui.dialogs.WaitDialog

/**
 * 全部书籍下载
 */
internal fun onAllSjDownloaded(
  downloadResult: Result<RespJson>, waitDialog: WaitDialog
)
{
  downloadResult.onSuccess { CompatUtil.showToastNative("漫画和小说书架下载成功") }
    .onFailure { CompatUtil.showToastNative("漫画和小说书架下载失败") }
  waitDialog.dismiss()
}
