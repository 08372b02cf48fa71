/*
 * Shows the comic download outcome as a success or failure toast, then dismisses the WaitDialog,
 * which happens after either result.
 */
package io.legado.app.xnovel.work.ui.fragments

import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.work.api.resp.RespJson
import io.legado.app.xnovel.work.ui.dialogs.WaitDialog

/**
 * 漫画书架下载
 */
internal fun NavTabSjFragment.onComicSjDownloaded(
  downloadResult: Result<RespJson>,
  waitDialog: WaitDialog
)
{
  downloadResult.onSuccess { CompatUtil.showToastNative("漫画书架下载成功") }
    .onFailure { CompatUtil.showToastNative("漫画书架下载失败") }
  waitDialog.dismiss()
}
