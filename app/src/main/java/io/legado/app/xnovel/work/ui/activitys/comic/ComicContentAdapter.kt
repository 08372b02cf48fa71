/*
 * Shows paged comic page images in a RecyclerView. In scroll mode each row is sized from the
 * page's height-to-width ratio; in other modes it fills the viewport. Glide fetches either the
 * downloaded local file or the remote image as a raw File, which is AES-decrypted and decoded into
 * a bitmap. The Glide listener and the custom target switch between the loading, failure and image
 * views. Each holder keeps its target so a rebind clears the earlier request, and
 * notifyReadModeChanged must be called to apply a new read mode.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import io.legado.app.databinding.ItemComicContentBinding
import io.legado.app.utils.clickWithTrigger
import io.legado.app.utils.gone
import io.legado.app.utils.invisible
import io.legado.app.utils.visible
import io.legado.app.xnovel.core.utils.LoggerUtil
import io.legado.app.xnovel.work.manager.ComicDownloadManager
import io.legado.app.xnovel.work.manager.ComicReadMode
import io.legado.app.xnovel.work.manager.ComicSPUtil
import io.legado.app.xnovel.work.utils.getCompleteComicIcon
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import splitties.init.appCtx

class ComicContentAdapter : PagingDataAdapter<ComicContent, ComicContentAdapter.ViewHolder>(ComicContentDiffCallback()) {

    /**
     * Stays Scroll, whatever is saved, until notifyReadModeChanged reads the mode from
     * ComicSPUtil.
     */
    private var readMode = ComicReadMode.Scroll

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemComicContentBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val comicContent = runCatching { getItem(position) }.getOrNull()
        val ratio = comicContent?.let {
            // Height over width, e.g. 1200 by 800 gives 1.5; results that are not positive become
            // null, so the row falls back to wrap_content.
            runCatching { it.contentHeight.toFloat() / it.contentWidth }.getOrNull()?.takeIf { ratio -> ratio > 0 }
        }

        //设置根布局宽高
        holder.binding.root.apply {
            layoutParams = layoutParams.also {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.height = if (readMode == ComicReadMode.Scroll) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        //设置图片布局宽高
        holder.binding.layoutMain.apply {
            val params = (layoutParams as ConstraintLayout.LayoutParams).also {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.height = if (readMode != ComicReadMode.Scroll) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    // A height of 0 means match-constraints, so ConstraintLayout derives the
                    // height from the width through dimensionRatio.
                    if (ratio == null) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                }
                // "h,1:1.5" sets height to width times 1.5, so a 1080 px wide row becomes 1620 px
                // tall; the empty string clears a ratio left over from an earlier bind.
                it.dimensionRatio = if (readMode == ComicReadMode.Scroll && ratio != null) {
                    "h,1:$ratio"
                } else {
                    ""
                }
            }
            layoutParams = params
        }
        //显示加载进度
        holder.binding.ivItem.setImageBitmap(null)
        holder.binding.layoutLoading.visible()
        holder.binding.layoutLoadFail.gone()
        holder.binding.ivItem.invisible()

        //是否是离线文件
        val url = runCatching { getItem(position) }.getOrNull()?.let {
            if (it.isLocalFile()) {
                ComicDownloadManager.getContentFile(it.bookId, it.chapterId, it.contentKey)
            } else {
                it.contentKey.getCompleteComicIcon()
            }
        } ?: ""
        LoggerUtil.out("Robin content url = $url")
        // Cancels the request this holder started for an earlier position, so its late result
        // cannot land in this row.
        holder.imageTarget?.let { Glide.with(appCtx).clear(it) }
        // Loaded as a File because the stored bytes are encrypted and must be decrypted before
        // BitmapFactory can decode them.
        val target = Glide.with(holder.binding.root)
            .asFile()
            .load(url)
            .listener(object : RequestListener<File> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                    holder.binding.layoutLoading.gone()
                    holder.binding.layoutLoadFail.visible()
                    holder.binding.ivItem.invisible()
                    // Returning false lets Glide go on to notify the target as well.
                    return false
                }

                override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    holder.binding.layoutLoading.gone()
                    holder.binding.layoutLoadFail.gone()
                    holder.binding.ivItem.visible()
                    return false
                }
            })
            .into(object : CustomTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    // The listener has already shown the image view, so a read or decryption
                    // failure here switches back to the failure layout.
                    runCatching {
                        decrypt(ComicConstant.DECRYPT_IMAGE_KEY, resource.readBytes())
                    }.getOrNull()?.let { data ->
                        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                        holder.binding.ivItem.setImageBitmap(bitmap)
                    } ?: run {
                        holder.binding.layoutLoading.gone()
                        holder.binding.layoutLoadFail.visible()
                        holder.binding.ivItem.invisible()
                    }
                }

                // Runs when Glide clears this target, such as the clear on rebind, so a reused row
                // drops its bitmap.
                override fun onLoadCleared(placeholder: Drawable?) {
                    holder.binding.ivItem.setImageBitmap(null)
                }

            })
        holder.imageTarget = target
        // Retry restarts the same request only if it is not already running, and the listener then
        // updates the views again.
        holder.binding.tvReload.clickWithTrigger {
            holder.binding.layoutLoading.visible()
            holder.binding.layoutLoadFail.gone()
            holder.binding.ivItem.invisible()
            target.request?.takeIf { !it.isRunning }?.begin()
        }
    }

    /**
     * AES in ECB mode with PKCS5 padding. The key string's bytes must be 16, 24 or 32 long or init
     * throws, and the caller's runCatching turns that into the failure layout.
     */
    fun decrypt(key: String, data: ByteArray): ByteArray {
        val secretKeySpec = SecretKeySpec(key.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
        return cipher.doFinal(data)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun notifyReadModeChanged() {
        readMode = ComicSPUtil.getReadMode()
        notifyDataSetChanged()
    }

    class ViewHolder(val binding: ItemComicContentBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Kept so the next bind of this holder can clear the earlier request.
         */
        var imageTarget: CustomTarget<File>? = null
    }
}
