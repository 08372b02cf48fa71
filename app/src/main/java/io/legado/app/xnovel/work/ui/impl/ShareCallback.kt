package io.legado.app.xnovel.work.ui.impl

/** Hears how a book share ended. */
interface ShareCallback {
    fun shareSuccess()
    fun shareFailure(msg: String)
}
