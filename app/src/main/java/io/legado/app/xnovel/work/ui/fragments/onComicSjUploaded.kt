/*
 * Turns the comic upload Result into a success or failure toast, then dismisses the WaitDialog,
 * which runs after either branch.
 */
package io.legado.app.xnovel.work.ui.fragments

import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.work.api.resp.EmptyBean
import io.legado.app.xnovel.work.ui.dialogs.WaitDialog

/**
 * 漫画书架上传
 */
internal fun NavTabSjFragment.onComicSjUploaded(
  uploadResult: Result<EmptyBean>,
  waitDialog: WaitDialog
)
{
  uploadResult.onSuccess { CompatUtil.showToastNative("漫画书架上传成功") }
    .onFailure {  CompatUtil.showToastNative("漫画书架上传失败") }
  waitDialog.dismiss()
}
