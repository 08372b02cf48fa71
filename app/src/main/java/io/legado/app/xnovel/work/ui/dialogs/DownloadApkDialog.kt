/*
 * Downloads an update APK from the URL in a ConfigVersionModel, shows progress in the dialog, and
 * launches the package installer when the download completes. newInstance stores the model as a
 * Serializable argument, and onCreate restores it. onFragmentCreated starts the FileDownloader
 * task, whose listener drives the progress bar and, on completion, switches the bottom button from
 * closing the dialog to installing. The task reference captured by the listener is paused in
 * onDestroy. A browser link offers the same URL as an alternative to the in-app download.
 */
package io.legado.app.xnovel.work.ui.dialogs

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.tamsiree.rxkit.RxFileTool

import io.legado.app.R
import io.legado.app.base.BaseDialogFragment
import io.legado.app.databinding.DialogDownloadapkBinding
import io.legado.app.utils.msg
import io.legado.app.utils.toastOnUi
import io.legado.app.utils.viewbindingdelegate.viewBinding
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.utils.LoggerUtil
import io.legado.app.xnovel.work.api.resp.ConfigVersionModel
import io.legado.app.xnovel.work.ui.kts.setDialogFragmentTranslucent

import java.io.File

import kotlin.jvm.JvmStatic

class DownloadApkDialog : BaseDialogFragment() {
    private val binding by viewBinding(DialogDownloadapkBinding::bind)
    /**
     * Assigned in onCreate only when arguments exist. Reading it before that, or on an instance
     * built without newInstance, throws UninitializedPropertyAccessException.
     */
    private lateinit var model: io.legado.app.xnovel.work.api.resp.ConfigVersionModel
    /**
     * Set from the pending and progress callbacks. It stays null until the first callback, and in
     * that case onDestroy pauses nothing.
     */
    private var downloadTask: BaseDownloadTask? = null

    /**
     * Empty override, so whatever the base class does to the background is skipped for this
     * dialog.
     */
    override fun setBackgroundColor(view: View) {
        //取消背景
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_downloadapk,
            container
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(model: io.legado.app.xnovel.work.api.resp.ConfigVersionModel): DownloadApkDialog {
            return DownloadApkDialog().apply { arguments = Bundle().apply {
                putSerializable("model",model)
            } }
        }
    }

    override fun onStart() {
        super.onStart()
        setDialogFragmentTranslucent(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            model = it.getSerializable("model") as io.legado.app.xnovel.work.api.resp.ConfigVersionModel
        }
    }

    override fun onDestroy() {
        // Pausing stops the transfer when the dialog goes away. The partial file is deleted on the
        // next opening anyway.
        downloadTask?.pause()
        super.onDestroy()
    }

    override fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {
        binding.run {
            val filePath = RxFileTool.getDiskCacheDir(CompatUtil.application) + "/apk/1.apk"
            val file = File(filePath)

            // The target path is fixed, so any earlier file is removed first and every opening of
            // the dialog downloads from scratch.
            if (file.exists()) {
                file.delete()
            }

            FileDownloader.getImpl()
                .create(model.download_url)
                .setPath(file.absolutePath)
                .setListener(object : FileDownloadListener() {
                    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        downloadTask = task
                        LoggerUtil.out("download...pending totalBytes = $totalBytes,soFarBytes=$soFarBytes")
                    }

                    override fun progress(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                        downloadTask = task
                        LoggerUtil.out("download...progress totalBytes = $totalBytes,soFarBytes=$soFarBytes")
                        // Example: 512 of 2048 bytes gives 512.0 / 2048 * 100 = 25, shown as 25%.
                        // runCatching swallows any exception from updating views, so the listener
                        // cannot crash.
                        runCatching {
                            binding.progress.setMax(totalBytes)
                            binding.progress.setProgress(soFarBytes)
                            binding.progressText.text =
                                "下载中..." + (soFarBytes.toDouble() / totalBytes * 100).toInt() + "%"
                        }
                    }

                    override fun completed(task: BaseDownloadTask) {
                        LoggerUtil.out("download...completed")
                        kotlin.runCatching {
                            binding.cancel.text = "安装"
                            // Rebinding the button keeps install reachable if the first automatic
                            // attempt is dismissed or fails.
                            binding.cancel.setOnClickListener { installApk(file) }
                            installApk(file)
                        }
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        LoggerUtil.out("download...paused")
                    }

                    override fun error(task: BaseDownloadTask, e: Throwable) {
                        LoggerUtil.out("download...error")
                        kotlin.runCatching { toastOnUi(e.msg) }
                    }

                    override fun warn(task: BaseDownloadTask) {
                        LoggerUtil.out("download...warn")
                    }
                })
                .start()


            binding.rlDownloadapkBrowser.setOnClickListener {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(model.download_url)
                startActivity(intent)
            }

            // Until completed rebinds it, this button only closes the dialog, and closing also
            // pauses the download in onDestroy.
            binding.cancel.setOnClickListener { dismiss() }
        }
    }

    private fun installApk(file: File) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // 版本在7.0以上是不能直接通过uri访问的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string must match a FileProvider declared for the app, otherwise
            // getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(
                CompatUtil.application,
                "app.reader.example.fileProvider", file
            )
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            val uri = Uri.fromFile(file)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        }

        // A failure to start the installer, for example when no activity handles the intent, is
        // shown as a toast instead of crashing.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            kotlin.runCatching { toastOnUi(e.msg) }
        }
    }
}
