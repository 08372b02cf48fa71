/*
 * The actions a shelf book's settings dialog reports back to its caller.
 */
package io.legado.app.xnovel.work.ui.dialogs

/**
 * 书架书籍操作: 详情、置顶、目录、评论、下载、分享、清除缓存、删除、移动分组
 */
enum class BookSettingEvent {
    INFO, TOP, DIR, COMMENT, DOWNLOAD, SHARE, CLEAR, DELETE, MOVE
}
