/*
 * Collects one-call helpers that build each app dialog with its arguments and show it on the given
 * FragmentManager under a fixed tag, so callers never construct these fragments themselves.
 */
package io.legado.app.xnovel.work.ui.dialogs

import androidx.core.util.Consumer
import androidx.fragment.app.FragmentManager

import io.legado.app.xnovel.core.ifuntions.IAction
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.ui.impl.ShareCallback
import io.legado.app.xnovel.work.ui.impl.TipCallback

object DialogUtils {
    fun showShareDialog(manager: FragmentManager, book: ConvertBook?, callback: ShareCallback?) {
        // The second argument to show is the fragment tag, which findFragmentByTag can use to
        // locate the dialog while it is shown.
        ShareBookDialog.newInstance(book, callback).show(manager, "showShareDialog")
    }

    fun showReadBookShareDialog(manager: FragmentManager, callback: ReadShareCallback?) {
        ReadBookShareDialog.newInstance(callback).show(manager, "ReadBookShareDialog")
    }

    fun showSignIn7DaysTipDialog(manager: FragmentManager, callback: TipCallback?) {
        // Unlike the share dialogs, this one receives its callback through the constructor, not
        // through a newInstance argument bundle.
        SignIn7DayTipDialog(callback).show(manager, "SignIn7DayTipDialog")
    }

    fun showInDevelopDialog(manager: FragmentManager) {
        InDevelopDialog().show(manager, "InDevelopDialog")
    }

    /**
     * 重命名用户昵称
     */
    fun showNickRenameDialog(manager: FragmentManager, nick: String, consumer: Consumer<String>) {
        NickRenameDialog(nick, consumer).show(manager, "NickRenameDialog")
    }

    /**
     * 漫画或者小说读取 出错
     */
    fun showReadErrorDialog(
        manager: FragmentManager,
        bookId: Int,
        chapterId: Int,
        errorTip: String,
        type: Int,
        dismissAction: IAction = IAction { },
    ) {
        // dismissAction defaults to an empty IAction, so callers that need no follow-up can omit
        // it.
        ReadErrorDialog(bookId, chapterId, errorTip, type, dismissAction).show(
            manager,
            "ReadErrorDialog"
        )
    }

    fun showReadStarDialog(manager: FragmentManager, book: ConvertBook) {
        ReadStarDialog(book).show(manager, "ReadStarDialog")
    }
}
