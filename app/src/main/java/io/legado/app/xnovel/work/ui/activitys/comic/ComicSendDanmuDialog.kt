/*
 * Posts the typed text as a talk on a chapter and, once that succeeds, adds the same text to the
 * reader's danmaku. On success it shows a toast, hands the text to the activity's DanmakuManager
 * and closes. On an error it only shows a toast, so the text stays in place for another try.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.os.Bundle
import android.view.View
import io.legado.app.R
import io.legado.app.base.XSDialogFragment
import io.legado.app.databinding.DialogComicSendDanmuBinding
import io.legado.app.utils.msg
import io.legado.app.utils.toastOnUi
import io.legado.app.utils.viewbindingdelegate.viewBinding
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.newTalk
import io.legado.app.xnovel.work.api.resp.EmptyBean

/**
 * Posts the text as a talk on the "bookId" / "chapterId" arguments' chapter and shows it as a
 * danmaku in the reader.
 */
class ComicSendDanmuDialog : XSDialogFragment() {

    private val binding by viewBinding(DialogComicSendDanmuBinding::bind)

    override fun getLayout() = R.layout.dialog_comic_send_danmu

    override fun getShowStatus() = 3

    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        val bookId = requireArguments().getInt("bookId")
        val chapterId = requireArguments().getInt("chapterId")
        binding.tvSend.setOnClickListener {
            val content = binding.etContent.text.toString()
            execute {
                // use closes the response once its body has been read and parsed.
                newTalk(bookId, chapterId, content, 1).use { OkApi.parseAnswer(it.body()!!.string(), EmptyBean::class.java) }
            }.onSuccess {
                requireContext().toastOnUi("发送成功")
                (activity as ComicReadActivity).danmuManager.sendDanmuText(content)
                dismiss()
            }.onError {
                requireContext().toastOnUi(it.msg)
            }
        }
    }
}
