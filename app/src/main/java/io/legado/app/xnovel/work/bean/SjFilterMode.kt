/*
 * Shelf filter choices; sjFilterMatches decides which books each one keeps.
 */
package io.legado.app.xnovel.work.bean

/**
 * 书架筛选: 全部、未读、更新、完结、在读
 */
enum class SjFilterMode {
    ALL, Unread, Update, Finish, Reading
}
