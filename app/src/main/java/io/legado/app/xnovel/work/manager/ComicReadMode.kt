package io.legado.app.xnovel.work.manager

/**
 * Scroll: one long vertical strip; Page: one image a screen, turned sideways.
 */
enum class ComicReadMode {
    Scroll, Page
}
