package io.legado.app.xnovel.work.ui.widgets

import io.legado.app.utils.msg
import io.legado.app.utils.toastOnUi
import io.legado.app.xnovel.work.api.resp.ComicBookSourceModel

/**
 * Shows the comic's sources in the drawer, in place of the novel sources.
 */
fun Result<ComicBookSourceModel>.applyComicBookSource(view: SourceSelectDrawerView) {
    onSuccess {
        view.recyclerView.adapter = view.listComicAdapter
        view.listComicAdapter.replaceData(it.list)
    }.onFailure {
        view.context.toastOnUi(it.msg)
    }
}
