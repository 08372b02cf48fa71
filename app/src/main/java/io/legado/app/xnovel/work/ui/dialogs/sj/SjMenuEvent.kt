/*
 * The choices the shelf menu sheet reports through its callback.
 */
package io.legado.app.xnovel.work.ui.dialogs.sj

/**
 * 书架菜单: 编辑、上传、下载
 */
enum class SjMenuEvent {
    EDIT, UPLOAD, DOWNLOAD
}
