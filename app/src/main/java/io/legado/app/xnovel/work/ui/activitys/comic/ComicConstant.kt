package io.legado.app.xnovel.work.ui.activitys.comic

object ComicConstant {
    /**
     * AES/ECB/PKCS5Padding key of the comic images (16 bytes: AES-128).
     */
    const val DECRYPT_IMAGE_KEY = "xnComicImgKey16B"
}
