/*
 * Shows the novel download outcome as a success or failure toast, then dismisses the WaitDialog,
 * which happens after either result.
 */
package io.legado.app.xnovel.work.ui.fragments

import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.work.api.resp.RespJson
import io.legado.app.xnovel.work.ui.dialogs.WaitDialog

/**
 * 小说书架下载
 */
internal fun NavTabSjFragment.onNovelSjDownloaded(
  downloadResult: Result<RespJson>, waitDialog: WaitDialog
)
{
  downloadResult.onSuccess { CompatUtil.showToastNative("小说书架下载成功") }
    .onFailure { CompatUtil.showToastNative("小说书架下载失败") }
  waitDialog.dismiss()
}
