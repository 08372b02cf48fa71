/*
 * A suspending wrapper that only calls submitContentPagerFlow on the reader activity.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

suspend fun ComicReadActivity.awaitContentPagerFlow() {
    submitContentPagerFlow()
}
