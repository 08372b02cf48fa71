package io.legado.app.xnovel.work.ui.dialogs

/** Hears the way the reader's share was chosen: an app's package name, or null for a link. */
interface ReadShareCallback {
    fun share(packageName: String?)
}
