/*
 * Hands paging data to the content adapter, tied to the activity's lifecycle.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import androidx.paging.PagingData

fun ComicReadActivity.submitContentData(data: PagingData<ComicContent>) {
    contentAdapter.submitData(lifecycle, data)
}
