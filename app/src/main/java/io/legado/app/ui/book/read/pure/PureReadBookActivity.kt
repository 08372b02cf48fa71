package io.legado.app.ui.book.read.pure

import io.legado.app.ui.book.read.ReadBookActivity

/**
 * 纯阅读模式: the reader at /activity/PureReadBookActivity.
 */
class PureReadBookActivity : ReadBookActivity()
