/*
 * Loads images into ImageViews with Glide. Plain images go straight to the view, while encrypted
 * ones are fetched as a cached file, AES-decrypted with the key from ComicConstant and decoded
 * into a bitmap.
 */
package io.legado.app.xnovel.core.loader.glide

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import io.legado.app.R
import io.legado.app.xnovel.work.ui.activitys.comic.ComicConstant
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object GlideImageLoader {
    /** Loads [url] into [imageView]; [encrypted] images (comic covers) are decrypted first. */
    fun load(url: String?, imageView: ImageView, encrypted: Boolean = false) {
        val request = Glide.with(imageView)
        if (!encrypted) {
            request.load(url).placeholder(R.mipmap.glide_default_icon).into(imageView)
            return
        }
        // The custom target applies no placeholder itself, so it is set by hand; it stays in place
        // if the download or the decryption fails.
        imageView.setImageResource(R.mipmap.glide_default_icon)
        request.asFile().load(url).into(object : CustomTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                // Any failure here, such as a wrong key, bad padding or bytes that are not an
                // image, is swallowed.
                runCatching {
                    val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
                    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(ComicConstant.DECRYPT_IMAGE_KEY.toByteArray(), "AES"))
                    val bytes = cipher.doFinal(resource.readBytes())
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                }
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
