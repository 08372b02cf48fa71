/*
 * Shows a fixed title, the app name from CompatUtil, and the installed version name.
 */
package io.legado.app.xnovel.work.ui.activitys

import com.tamsiree.rxkit.RxAppTool
import io.legado.app.databinding.NvActivityAboutBinding
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.CoreBaseActivity

/**
 * 关于应用: the app's name and version.
 */
class AboutActivity : CoreBaseActivity<NvActivityAboutBinding>() {

    override val binding by viewBindingActivity(NvActivityAboutBinding::inflate)

    override fun initView() {
        binding.titleBarView.titleView.text = "关于应用"
        binding.tvAppName.text = CompatUtil.appName
        // The version name is read from the package at runtime and shown after the "版本 " prefix.
        binding.tvVersion.text = "版本 " + RxAppTool.getAppVersionName(this)
    }
}
