/*
 * Turns the novel upload Result into a success or failure toast, then dismisses the WaitDialog,
 * which runs after either branch.
 */
package io.legado.app.xnovel.work.ui.fragments

import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.work.api.resp.EmptyBean
import io.legado.app.xnovel.work.ui.dialogs.WaitDialog

/**
 * 小说书架上传
 */
internal fun NavTabSjFragment.onNovelSjUploaded(
  uploadResult: Result<EmptyBean>,
  waitDialog: WaitDialog
)
{
  uploadResult.onSuccess { CompatUtil.showToastNative("小说书架上传成功") }
    .onFailure { CompatUtil.showToastNative("小说书架上传失败") }
  waitDialog.dismiss()
}
