package io.legado.app.xnovel.work.ui.impl

/** Hears that the user accepted a tip dialog. */
interface TipCallback {
    fun onConfirm()
}
