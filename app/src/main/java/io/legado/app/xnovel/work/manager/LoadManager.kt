/*
 * Source id 0, which SpBookStatusManager uses when a book has no stored source.
 */
package io.legado.app.xnovel.work.manager

object LoadManager {
    /** 主站书源 */
    const val MAIN_SOURCE = 0
}
