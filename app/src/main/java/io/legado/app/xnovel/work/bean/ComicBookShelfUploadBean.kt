package io.legado.app.xnovel.work.bean

import io.legado.app.data.entities.comic.ComicBookInfoEntity
import io.legado.app.data.entities.comic.ComicBookShelfEntity
import io.legado.app.data.entities.group.GroupBookEntity

/**
 * 漫画书架上传/下载的内容
 */
data class ComicBookShelfUploadBean(
    val comicBookShelfEntityList: List<ComicBookShelfEntity>,
    val groupBookEntityList: List<GroupBookEntity>,
    val comicBookInfoEntityList: List<ComicBookInfoEntity>
)
