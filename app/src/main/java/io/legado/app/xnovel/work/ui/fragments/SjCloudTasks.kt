package io.legado.app.xnovel.work.ui.fragments

import io.legado.app.xnovel.work.manager.SjSyncManager

/**
 * 书架上传、下载: the SjSyncManager calls behind the cloud dialog's choices (run on IO).
 */
internal suspend fun uploadAllSjTask() = SjSyncManager.syncUploadAll()

internal suspend fun uploadNovelSjTask() = SjSyncManager.syncUploadNovel()

internal suspend fun uploadComicSjTask() = SjSyncManager.syncUploadComic()

internal suspend fun downloadAllSjTask() = SjSyncManager.syncDownloadAll()

internal suspend fun downloadNovelSjTask() = SjSyncManager.syncDownloadNovel()

internal suspend fun downloadComicSjTask() = SjSyncManager.syncDownloadComic()
