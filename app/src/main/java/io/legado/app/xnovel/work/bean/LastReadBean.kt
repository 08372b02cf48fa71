/*
 * Pairs a book id with its type; data class equality compares both.
 */
package io.legado.app.xnovel.work.bean

import io.legado.app.App

data class LastReadBean(val bookId: Int, val bookType: App.AppBookType)
