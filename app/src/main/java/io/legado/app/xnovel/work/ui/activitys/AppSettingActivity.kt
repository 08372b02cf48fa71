/*
 * Builds the settings screen: it loads stored preferences into the switches, writes changes back,
 * and routes taps to other screens, a version check or cache clearing. Cache clearing takes two
 * steps. Each clear button records a type in deleteCacheType and opens a yes/no dialog. Then
 * confirmYes, reached through ConfirmDialogYesNo.ConfirmResult, reads that type on an IO
 * coroutine, runs the matching delete helper and toasts the result on the main thread. The sex
 * switch writes to SPUtil and posts on SETTING_PIANHAO_SEX_SWITCH, a key this screen also
 * observes.
 */
package io.legado.app.xnovel.work.ui.activitys

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tamsiree.rxkit.RxAppTool
import com.umeng.commonsdk.UMConfigure

import io.legado.app.R
import io.legado.app.databinding.NvActivityAppsettingBinding
import io.legado.app.utils.clickWithTrigger
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.CoreBaseActivity
import io.legado.app.xnovel.core.utils.ARouterUtil
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.OkApiSwitch
import io.legado.app.xnovel.work.api.resp.ConfigVersionModel
import io.legado.app.xnovel.work.manager.ComicCacheManager
import io.legado.app.xnovel.work.manager.NovelDownloadManager
import io.legado.app.xnovel.work.ui.dialogs.ConfirmDialogYesNo
import io.legado.app.xnovel.work.ui.dialogs.NewVersionDialogFragment
import io.legado.app.xnovel.work.utils.SPUtil


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.apache.commons.io.FileUtils

class AppSettingActivity : CoreBaseActivity<NvActivityAppsettingBinding>(),ConfirmDialogYesNo.ConfirmResult {

    override val binding by viewBindingActivity<NvActivityAppsettingBinding>()

    /**
     * Shared between the clear buttons and confirmYes. An empty or unknown value makes confirmYes
     * report failure, and the value is reset to empty only after a successful delete.
     */
    private var deleteCacheType = ""

    override fun initView() {
        bindView()

        initLiveBusEvent()
    }

    private fun bindView() {
        binding.titleBarView.titleView.text = "设置"
        //看男看女
        val isMan = SPUtil.get_sp_config_sexpianhao()==1
        binding.sexSb.isChecked = isMan
        binding.sexSb.setBackColorRes(if(isMan) R.color.color_3991F0 else R.color.color_D9DCDF)
        binding.sexTv.text = if(isMan) "男" else "女"
        binding.sexSb.setOnCheckedChangeListener { _, isChecked ->
            SPUtil.put_sp_config_sexpianhao(if(isChecked) 1 else 2)
            binding.sexSb.setBackColorRes(if(isChecked) R.color.color_3991F0 else R.color.color_D9DCDF)
            binding.sexTv.text = if(isChecked) "男" else "女"
            // Every observer of this key gets the new code (1 or 2), including this activity's own
            // observer in initLiveBusEvent, which sets the switch to the same state.
            LiveEventBus.get<Int>("SETTING_PIANHAO_SEX_SWITCH").post(if(isChecked) 1 else 2)
            // Sends the rank request with the new preference code as its fourth argument. The
            // callback is empty, so the response is not used here.
            OkApi.library_rank("zuire","week",1,if(isChecked) 1 else 2,owner){}
        }
        //自动上传
        val isAutoUploadSj = SPUtil.get_sp_config_auto_upload_sj()
        binding.autoUploadSb.isChecked = isAutoUploadSj
        binding.autoUploadSb.setBackColorRes(if(isAutoUploadSj) R.color.color_3991F0 else R.color.color_D9DCDF)
        binding.autoUploadSb.setOnCheckedChangeListener { _, isChecked ->
            SPUtil.put_sp_config_auto_upload_sj(isChecked)
            binding.autoUploadSb.setBackColorRes(if(isChecked) R.color.color_3991F0 else R.color.color_D9DCDF)
        }

        //app版本号
        binding.versionText.text = RxAppTool.getAppVersionName(this)
        //检查更新
        binding.checkVersion.clickWithTrigger(1000) {
            showLoading()
            OkApi.config_version(owner) {
                // The loading dialog is closed before either branch, so both outcomes dismiss it.
                waitDialog.dismiss()
                // An empty download_url is read as "no newer version". Any non-empty URL opens the
                // update dialog.
                if (it.download_url.isNotEmpty()) {
                    showUpdateDialog(it)
                } else {
                    CompatUtil.showToastNative("当前已是最新版本，无需更新哦")
                }
            }
        }

        //意见反馈
        binding.infoFeedback.clickWithTrigger{
            ARouterUtil.startActivity("/activity/FeedbackActivity", Bundle())
        }

        //免责声明
        binding.infoMianze.clickWithTrigger{
            val bundle = Bundle()
            bundle.putString("title", "免责声明")
            bundle.putString("url", CompatUtil.passUrl)
            ARouterUtil.startActivity("/activity/CommonWebActivity", bundle)
        }

        //关于应用
        binding.infoAbout.clickWithTrigger{
            ARouterUtil.startActivity("/activity/AboutActivity", Bundle())
        }
        //皮肤切换
        binding.modePifu.clickWithTrigger{
            CompatUtil.toastDeveloper(this)
        }

        //夜间模式
        binding.modeNight.clickWithTrigger{
            CompatUtil.toastDeveloper(this)
        }

        //清除缓存
        binding.clearNovelBookCache.clickWithTrigger{
            this.deleteCacheType = "novelBook" // 删除小说缓存
            // All three clear dialogs share this tag. Which cache is removed depends only on
            // deleteCacheType when the user confirms.
            ConfirmDialogYesNo.newInstance("确定清除小说缓存", "清除小说缓存会把已缓存的书本都清掉").show(supportFragmentManager, "AppSettingActivity")
        }
        binding.clearComicBookCache.clickWithTrigger{
            this.deleteCacheType = "comicBook" // 删除漫画缓存
            ConfirmDialogYesNo.newInstance("确定清除漫画缓存", "清除漫画缓存会把已缓存的书本都清掉").show(supportFragmentManager, "AppSettingActivity")
        }
        binding.clearAllBookCache.clickWithTrigger{
            this.deleteCacheType = "allBook" // 删除全部缓存
            ConfirmDialogYesNo.newInstance("确定清除全部缓存", "清除全部缓存会把已缓存的书本都清掉").show(supportFragmentManager, "AppSettingActivity")
        }

        //配合统计激活
        binding.tvUmdata.clickWithTrigger{
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val deviceInfo = UMConfigure.getTestDeviceInfo(CompatUtil.application)
            // Builds the JSON text by concatenation from the first two entries of the returned
            // array, placed under device_id and mac.
            val text = "{\"device_id\":\"" + deviceInfo[0] + "\",\"mac\":\"" + deviceInfo[1] + "\"}"
            val clipData = ClipData.newPlainText("UM Data", text)
            cmb.setPrimaryClip(clipData)
            CompatUtil.showToast( "Copy $text")
        }

        binding.tvHostUrl.clickWithTrigger{
            // Opens the current API host in whichever app handles ACTION_VIEW for that URI.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(OkApiSwitch.host))
            startActivity(intent)
        }

        // The two debug rows become visible only on the test channel. Otherwise they keep the
        // visibility set by the layout.
        if(CompatUtil.isTestChannel){
            binding.tvUmdata.visibility = View.VISIBLE
            binding.tvHostUrl.visibility = View.VISIBLE
            binding.tvHostUrl.text = OkApiSwitch.host
        }
    }

    /**
     * Keeps the sex switch and its label in step with the preference code (1 or 2) posted on
     * SETTING_PIANHAO_SEX_SWITCH.
     */
    private fun initLiveBusEvent() {
        LiveEventBus.get("SETTING_PIANHAO_SEX_SWITCH", Int::class.java).observe(this) {
            binding.sexSb.isChecked = it == 1
            binding.sexTv.text = if (it == 1) "男" else "女"
        }
    }

    /**
     * 弹窗更新dialog
     */
    private fun showUpdateDialog(info: ConfigVersionModel) {
        val fragment = NewVersionDialogFragment.newInstance(info)
        fragment.show(supportFragmentManager, "NewVersionDialogFragment")
    }

    override fun confirmYes() {
        // 清除
        lifecycleScope.launch(Dispatchers.IO) {
            // Picks the delete helper from the recorded type. Example: after tapping the comic
            // button, "comicBook" runs deleteComicBookCache. If that returns true, the type is
            // reset and the success message is shown.
            val result = when(deleteCacheType){
                "novelBook" -> { // 删除小说缓存
                    deleteNovelBookCache()
                }
                "comicBook" -> { // 删除漫画缓存
                    deleteComicBookCache()
                }
                "allBook" -> {
                    deleteAllCache() // 删除所有缓存
                }
                else -> false
            }
            val deleteResultMsg = if (result) {
                deleteCacheType = "" // 清空删除类型
                "已清除成功"
            }else{
                "清除失敗"
            }
            // The coroutine runs on Dispatchers.IO, so the toast is switched to the main thread.
            withContext(Dispatchers.Main){
                ToastUtils.showShort("刪除結果：$deleteResultMsg")
            }
        }
    }

    override fun confirmNo() {
    }

    private suspend fun deleteNovelBookCache(): Boolean {
        // runCatching turns any thrown exception into false. A missing path, or a path that is not
        // a directory, counts as success because nothing is deleted.
        return kotlin.runCatching {
            val bookCacheDir = NovelDownloadManager.getBookCacheFile()
            if(bookCacheDir.exists() && bookCacheDir.isDirectory) {
                FileUtils.deleteDirectory(bookCacheDir)
            }
        }.isSuccess
    }

    private suspend fun deleteComicBookCache(): Boolean {
        return kotlin.runCatching {
            // Success here only means removeComicCacheAll returned without throwing.
            ComicCacheManager.removeComicCacheAll()
        }.isSuccess
    }

    private suspend fun deleteAllCache(): Boolean {
        // 清除其他緩存信息
        Glide.get(this).clearDiskCache()//清理缓存图片
        // Comics are cleared before novels, and the method stops at the first failure, so a failed
        // comic delete leaves the novel cache in place.
        if(!deleteComicBookCache()){
            return false
        }
        if(!deleteNovelBookCache()){
            return false
        }
        return true
    }
}
