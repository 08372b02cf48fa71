/*
 * Holds one page of category results and hands them to CategoryActivity.fillData when execute is
 * called.
 */
package io.legado.app.xnovel.work.ui.activitys

import io.legado.app.xnovel.work.api.resp.ConvertBookList

internal class LoadPageDataFill2(
    private val activity: CategoryActivity,
    private val replaceData: Boolean,
    private val convertBookList: ConvertBookList,
    private val scrollToTop: Boolean,
) {
    fun execute() {
        activity.fillData(replaceData, convertBookList, scrollToTop)
    }
}
