/*
 * Asks the fragment to refresh its list adapter and sync, and does nothing else.
 */
package io.legado.app.xnovel.work.ui.fragments.sj

class InitEventObserverRefresh(private val fragment: SjComicFragment) {
    suspend operator fun invoke() {
        fragment.refreshAdapterAndSyncUpload()
    }
}
