/*
 * Sets the shelf button's label and top icon from whether convertBook, which must be non-null here
 * or the assertion throws, is already on the bookshelf, checked by a suspend call.
 */
package io.legado.app.xnovel.work.ui.activitys

import io.legado.app.R

suspend fun BookIntroduceActivity.refreshJoinButton() {
    with(binding) {
        if (isJoinedBookShelf(convertBook!!)) {
            nvIntroduceBottommenu.menuJoin.text = "移出书架"
            nvIntroduceBottommenu.menuJoin.setCompoundDrawablesWithIntrinsicBounds(
                0, R.mipmap.nv_navtab_sj_pressed, 0, 0
            )
        } else {
            nvIntroduceBottommenu.menuJoin.text = "加入书架"
            nvIntroduceBottommenu.menuJoin.setCompoundDrawablesWithIntrinsicBounds(
                0, R.mipmap.nv_navtab_sj_unpress, 0, 0
            )
        }
    }
}
