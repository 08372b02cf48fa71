/*
 * Shows a bottom dialog with a share card for one book: name, author, category, score, status, a
 * cover over a blurred copy of itself, and a QR code of the configured share URL. The book comes
 * in as a serialized argument, and initView copies it into the views. The share buttons turn the
 * card view into a bitmap and save it to a temp file. They then launch sharing through GotoUtil
 * with resultLauncher, whose callback deletes that file and dismisses the dialog. Dismissal lowers
 * ReadBookActivity's bottomDialog counter, and destruction posts CLOSE_SHARE_DIALOG on
 * LiveEventBus.
 */
package io.legado.app.xnovel.work.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.drawToBitmap

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jeremyliao.liveeventbus.LiveEventBus
import com.king.zxing.util.CodeUtils

import io.legado.app.App
import io.legado.app.R
import io.legado.app.base.XSDialogFragment
import io.legado.app.databinding.ShareBookDialogBinding
import io.legado.app.lib.permission.PermissionsCompat
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.rss.article.ImageFilter
import io.legado.app.utils.viewbindingdelegate.viewBinding
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.CoreAppConfig
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.ui.activitys.comic.ComicConstant
import io.legado.app.xnovel.work.ui.impl.ShareCallback
import io.legado.app.xnovel.work.utils.GotoUtil
import io.legado.app.xnovel.work.utils.ImageUtil

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.security.GeneralSecurityException

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class ShareBookDialog : XSDialogFragment(), View.OnClickListener {

    companion object {
        private const val CONVERT_BOOK = "convert_book"
        /**
         * The book goes into the arguments bundle, so it is kept when the framework recreates the
         * fragment. The callback is a plain field, so a recreated instance starts with it null
         * unless onAttach finds one on the host.
         */
        fun newInstance(book: ConvertBook?, callback: ShareCallback? = null): ShareBookDialog {
            return ShareBookDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(CONVERT_BOOK, book)
                }
                this.callBack = callback
            }
        }
    }

    private val binding by viewBinding(ShareBookDialogBinding::bind)

    private var callBack: ShareCallback? = null

    /**
     * Written by shareToApp and shareLink before sharing starts; resultLauncher checks
     * isInitialized before deleting it, because the launcher can fire before any file was saved.
     */
    private lateinit var tempBitmapFile: File


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that is not a ShareCallback throws ClassCastException here, which runCatching
        // swallows, keeping the callback given to newInstance; a host that is one replaces it.
        kotlin.runCatching {
            callBack = context as ShareCallback
        }
    }

    override fun getWindowAnimations(): Int?{
        return R.style.BottomToTopAnim
    }

    override fun getShowStatus(): Int?{
        return 3
    }

    /**
     * The counter is lowered only when the host is a ReadBookActivity; other hosts are left
     * untouched.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? ReadBookActivity)?.run { bottomDialog-- }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted on every destroy, including when the system recreates the fragment, not only when
        // the user dismisses it.
        LiveEventBus.get<Boolean>("CLOSE_SHARE_DIALOG").post(true)
    }

    override fun getLayout(): Int {
        return R.layout.share_book_dialog
    }

    override fun isImmersionBar(): Boolean {
        return true
    }

    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }


    private fun initView() {
        // Taps on the dim area around the card close the dialog; the empty listener on rlBg
        // consumes taps on the card so they do not reach root.
        binding.root.setOnClickListener {
            dismissAllowingStateLoss()
        }
        binding.rlBg.setOnClickListener {}

        binding.btnCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        showQRCode()
        // 展示数据
        val book = arguments?.getSerializable(CONVERT_BOOK) as ConvertBook?
            ?: ConvertBook(NovelBook())
        // With no argument, an empty ConvertBook around a blank NovelBook is shown instead of
        // failing.
        binding.tvBookName.text = book.getName()

        binding.tvAuthor.text = book.getBookAuthor()

        binding.tvCategory.text = book.getBookCategory()

        // Novel scores are stored in tenths: a star value of 85 becomes 85f / 10 = 8.5 and shows
        // "8.5"; other book types show their origin score string unchanged.
        binding.tvStar.text =
            if (book.getBookType() == App.AppBookType.NOVEL_BOOK) (book.getBookStar().toFloat() / 10).toString() else book.getOriginScore()

        // Only a finished flag of exactly 1 shows the finished text; 0 or any other value shows
        // the ongoing text.
        binding.tvState.text =
            if (book.getBookFinished() == 1) requireContext().getString(R.string.finish_state) else requireContext().getString(
                R.string.continue_state
            )

        loadBookCover(book)

        binding.tvWechat.setOnClickListener(this@ShareBookDialog)
        binding.tvQq.setOnClickListener(this@ShareBookDialog)
        binding.tvShareLink.setOnClickListener(this@ShareBookDialog)
        binding.tvSavePicture.setOnClickListener(this@ShareBookDialog)
    }

    private fun showQRCode() {
        // The QR bitmap is built inside execute, and only a successful result is set on ivQrcode;
        // the side length is 200dp converted to pixels.
        execute {
            val url: String? = CoreAppConfig.configSomeModel?.share_url
            CodeUtils.createQRCode(
                url,
                CompatUtil.dip2px(200f).toInt()
            )
        }.onSuccess {
            binding.ivQrcode.setImageBitmap(it)
        }

    }

    override fun onClick(src: View?) {
        // A null view or an unknown id matches no branch and does nothing.
        when (src?.id) {
            // 微信分享
            R.id.tv_wechat -> {
                val wechatPackage =
                    requireContext().getString(R.string.wechat_package_name)
                shareToApp(wechatPackage)
            }
            // qq分享
            R.id.tv_qq -> {
                val qqPackage = requireContext().getString(R.string.qq_package_name)
                shareToApp(qqPackage)
            }
            // 链接分享
            R.id.tv_share_link -> {
                shareLink()
            }

            R.id.tv_save_picture -> {
                savePicture()
            }
        }
    }


    /**
     * 分享至指定app应用
     */
    private fun shareToApp(packageName: String) {
        // Steps run in order: snapshot the card, save it under the current time in milliseconds,
        // then demand a share URL. A missing URL throws at the !!, and that or any other exception
        // in the block ends in the same toast. GotoUtil's boolean result picks shareSuccess or
        // shareFailure on the callback.
        runCatching {
            val picName = System.currentTimeMillis().toString()
            tempBitmapFile = ImageUtil.saveImage(picName, binding.cardView.drawToBitmap(), context)
            val url = CoreAppConfig.configSomeModel?.share_url!!
             val result = GotoUtil.shareApp(this, packageName, url, tempBitmapFile, resultLauncher)
            if(result)
                callBack?.shareSuccess()
            else
                callBack?.shareFailure("分享失敗")
        }.onFailure {
            ToastUtils.showLong("未获取分享链结，请重开APP后再试")
        }
    }

    /**
     * app分享链接
     */
    private fun shareLink() {
        // Same flow as shareToApp, but a null package is passed, so no target app is named to
        // GotoUtil.
        runCatching {
            val picName = System.currentTimeMillis().toString()
            tempBitmapFile = ImageUtil.saveImage(picName, binding.cardView.drawToBitmap(), context)
            val url = CoreAppConfig.configSomeModel?.share_url!!
            val result = GotoUtil.shareApp(this, null, url, tempBitmapFile, resultLauncher)
            if(result)
                callBack?.shareSuccess()
            else
                callBack?.shareFailure("分享失敗")
        }.onFailure {
            ToastUtils.showLong("未获取分享链结，请重开APP后再试")
        }
    }

    /**
     * 保存分享图到本地相册
     */
    private fun savePicture() {
        // The card is saved to the gallery only after both storage permissions are granted; the
        // dialog then shows a toast and closes. If permission is refused, nothing is saved and the
        // dialog stays open.
        PermissionsCompat.Builder(this)
            .addPermissions(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
            .rationale(requireContext().getString(R.string.save_picture_permissions_request))
            .onGranted {
                val picName = System.currentTimeMillis().toString()
                ImageUtil.saveImageToGallery(
                    picName,
                    binding.cardView.drawToBitmap(),
                    context
                )
                CompatUtil.showToastNative(requireContext().getString(R.string.save_picture_success))
                dismissAllowingStateLoss()
            }
            .request()
    }

    /**
     * Registered in a property initializer, so registration happens while the fragment is being
     * created, as registerForActivityResult requires. Any result code from the share screen ends
     * the same way: the temp file is removed and the dialog closes.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (::tempBitmapFile.isInitialized) {
                tempBitmapFile.delete()
            }
            dismissAllowingStateLoss()
        }

    /**
     * 加载图书图片
     */
    private fun loadBookCover(book: ConvertBook) {
        // Comic covers are fetched as raw files because their bytes must be decrypted before
        // decoding. Other books let Glide decode a Bitmap directly.
        if (book.getBookType() == App.AppBookType.COMIC_BOOK) {
            Glide.with(requireContext())
                .asFile()
                .placeholder(R.mipmap.glide_default_icon)
                .load(book.getIcon())
                .into(object : CustomTarget<File>() {
                    // 使用blur加入图片变糊
                    override fun onResourceReady(
                        resource: File,
                        transition: Transition<in File>?
                    ) {

                        // Skips all view work if the fragment is no longer attached when the
                        // download finishes.
                        if (context != null) {
                            try {
                                val image = resource.readBytes()
                                val decrypted = decrypt(image)
                                // An empty decrypted array is ignored. Read and decryption errors
                                // are only printed, so the cover and background keep whatever they
                                // showed before.
                                if (decrypted.isNotEmpty()) {
                                    val realBitmap = BitmapFactory.decodeByteArray(decrypted, 0, decrypted.size)

                                    // The blurred copy is for the card background, and the sharp
                                    // bitmap is for the cover; both branches use a radius of 20.
                                    val blurBitmap: Bitmap = ImageFilter.blurBitmap(
                                        requireContext(),
                                        realBitmap,
                                        20f
                                    )
                                    setBookCoverBackground(resources, blurBitmap)
                                    setCover(realBitmap)
                                }
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            } catch (e: GeneralSecurityException) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // Nothing is done when Glide clears the load, so the views keep the last
                    // bitmaps set on them.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        } else {
            Glide.with(requireContext())
                .asBitmap()
                .placeholder(R.mipmap.glide_default_icon)
                .load(book.getIcon())
                .into(object : CustomTarget<Bitmap>() {
                    // 使用blur加入图片变糊
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // Runs only while a context exists, for the same reason as the null check
                        // in the comic branch.
                        context?.run {
                            val blurBitmap: Bitmap =
                                ImageFilter.blurBitmap(
                                    this,
                                    resource,
                                    20f
                                )
                            setBookCoverBackground(resources, blurBitmap)
                            setCover(resource)
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
        }
    }

    private fun setCover(bitmap: Bitmap) {
        binding.ivBookCover.setImageBitmap(bitmap)
        // CENTER_CROP fills the cover view and trims whatever overflows, keeping the aspect ratio.
        binding.ivBookCover.scaleType = ImageView.ScaleType.CENTER_CROP

    }

    private fun setBookCoverBackground(resources: Resources, bitmap: Bitmap) {
        // Wraps the blurred bitmap with the given resources so it is scaled for the screen
        // density.
        binding.rlBg.background = BitmapDrawable(resources, bitmap)
    }

    @Throws(Exception::class)
    private fun decrypt(data: ByteArray): ByteArray {
        // The key is the UTF-8 bytes of the constant, used as an AES key in ECB mode with PKCS5
        // padding. A key of the wrong length, or bad padding, throws a GeneralSecurityException,
        // which loadBookCover catches.
        val skeySpec = SecretKeySpec(ComicConstant.DECRYPT_IMAGE_KEY.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, skeySpec)
        return cipher.doFinal(data)
    }


}
