package io.legado.app.xnovel.work.utils

import androidx.core.content.FileProvider

/** The share pictures' provider (app.baoshubqg.com.fileProvider): two authorities need two provider classes. */
class ShareFileProvider : FileProvider()
