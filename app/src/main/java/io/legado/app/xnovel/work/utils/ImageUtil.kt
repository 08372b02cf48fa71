package io.legado.app.xnovel.work.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import java.io.File

object ImageUtil {

    /** Writes [bitmap] as the PNG "[picName].png" into the cache's share folder (shared through the FileProvider). */
    fun saveImage(picName: String, bitmap: Bitmap, context: Context?): File {
        val dir = File(context!!.cacheDir, "share").apply { mkdirs() }
        val file = File(dir, "$picName.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** 保存到相册: adds [bitmap] as the PNG "[picName].png" to the device's pictures. */
    fun saveImageToGallery(picName: String, bitmap: Bitmap, context: Context?) {
        val resolver = context!!.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "$picName.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
