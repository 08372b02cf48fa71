/*
 * Removes a comic's cache, then sets progress to 100 on every shelf row with the same comic id and
 * has each of those rows redrawn on the main thread. The cache removal runs on the caller's
 * dispatcher.
 */
package io.legado.app.xnovel.work.ui.fragments.sj

import io.legado.app.xnovel.core.adapter.BaseMultiDelegateQuickAdapter
import io.legado.app.xnovel.work.api.resp.SJBeanDefault
import io.legado.app.xnovel.work.manager.ComicCacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BookSettingClick(
    private val bean: SJBeanDefault,
    private val fragment: SjComicFragment
) {
    suspend operator fun invoke() {
        ComicCacheManager.removeComicCache(bean.comic_info.id)
        val adapter = fragment.binding?.rvSjComic?.adapter as BaseMultiDelegateQuickAdapter<SJBeanDefault>
        adapter.data.forEachIndexed { index, item ->
            if (item.comic_info.id == bean.comic_info.id) {
                item.comicProgress = 100
                // The row is redrawn on Main because adapter notifications touch views.
                withContext(Dispatchers.Main) {
                    BookSettingNotifyItem(fragment, index).invoke()
                }
            }
        }
    }
}
