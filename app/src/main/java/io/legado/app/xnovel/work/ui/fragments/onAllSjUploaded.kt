/*
 * Turns the upload-all Result into a success or failure toast, then dismisses the WaitDialog,
 * which runs after either branch of the chain.
 */
package io.legado.app.xnovel.work.ui.fragments

import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.work.api.resp.EmptyBean
import io.legado.app.xnovel.work.ui.dialogs.WaitDialog

/**
 * 全部书籍上传
 */
internal fun NavTabSjFragment.onAllSjUploaded(
  uploadResult: Result<EmptyBean>,
  waitDialog: WaitDialog
)
{
  uploadResult.onSuccess { CompatUtil.showToastNative("漫画和小说书架上传成功") }
    .onFailure { CompatUtil.showToastNative("漫画和小说书架上传失败") }
  waitDialog.dismiss()
}
