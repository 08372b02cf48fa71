/*
 * Handles the send-danmu button. While danmu is disabled it shows a toast and stops. Logged-out
 * users are sent to login. Otherwise it hides the reader's panels and opens the send dialog for
 * the current book and chapter.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.os.Bundle
import android.widget.Toast
import com.kproduce.roundcorners.RoundTextView
import io.legado.app.xnovel.work.manager.ComicSPUtil
import io.legado.app.xnovel.work.manager.UserCenterManager
import io.legado.app.xnovel.work.utils.GotoUtil

class DanmuSendClick(private val activity: ComicReadActivity) : (RoundTextView) -> Unit {
    override fun invoke(clicked: RoundTextView) {
        if (!ComicSPUtil.getDanmuEnable()) {
            Toast.makeText(activity, "请先开启弹幕功能", Toast.LENGTH_SHORT).show();
            return
        }
        if (UserCenterManager.isLogin()) {
            // The reader's panels are set to None before the dialog appears, so they are not left
            // showing behind it.
            activity.setUIStatus(ComicReadActivity.UIStatus.None)
            val sendDanmuDialog = ComicSendDanmuDialog()
            val bundle = Bundle();
            bundle.putInt("bookId", activity.bookId);
            // With no current chapter, the dialog receives chapterId 0.
            bundle.putInt("chapterId", activity.viewModel.getNowChapter()?.id?:0);
            sendDanmuDialog.setArguments(bundle);
            sendDanmuDialog.show(activity.supportFragmentManager, "ComicSendDanmuDialog");
        } else {
            GotoUtil.gotoLogin(true);
        }
    }
}
