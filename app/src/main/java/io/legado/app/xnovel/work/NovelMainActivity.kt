/*
 * All tab fragments are created once, added together, and then switched by showing one and hiding
 * the rest, so each keeps its state. Bottom-bar clicks and MAIN_TAB_SWITCH events both go through
 * switchTab, while the settings button opens its own activity instead. On start, the config URLs
 * are fetched into CoreAppConfig.
 */
package io.legado.app.xnovel.work

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.databinding.NvActivityMainBinding
import io.legado.app.utils.clickWithTrigger
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.core.CoreAppConfig
import io.legado.app.xnovel.core.CoreBaseActivity
import io.legado.app.xnovel.core.utils.ARouterUtil
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.ui.fragments.NavTabSignFragment
import io.legado.app.xnovel.work.ui.fragments.NavTabSjFragment
import kotlinx.coroutines.launch

/**
 * 首页: the shelf (tab 0) and the sign-in tab (tab 2), switched by the bottom bar and by MAIN_TAB_SWITCH.
 */
class NovelMainActivity : CoreBaseActivity<NvActivityMainBinding>() {

    override val binding by viewBindingActivity(NvActivityMainBinding::inflate)

    /**
     * Keys are tab indexes; there is no 1, so a switch to 1 does nothing.
     */
    private val tabs = mapOf<Int, Fragment>(0 to NavTabSjFragment(), 2 to NavTabSignFragment())

    var currentTab = 0
        private set

    override fun initView() {
        supportFragmentManager.beginTransaction().apply {
            tabs.values.forEach { add(R.id.fl_main, it) }
        }.commitNow()
        switchTab(0)
        LiveEventBus.get("MAIN_TAB_SWITCH", Int::class.java).observe(this) { switchTab(it) }
        binding.tvTabSj.clickWithTrigger { switchTab(0) }
        binding.tvTabSign.clickWithTrigger { switchTab(2) }
        binding.tvTabSetting.clickWithTrigger { ARouterUtil.startActivity("/activity/AppSettingActivity", Bundle()) }
        lifecycleScope.launch { OkApi.config_some().onSuccess { CoreAppConfig.configSomeModel = it } }
    }

    private fun switchTab(tab: Int) {
        val target = tabs[tab] ?: return
        currentTab = tab
        supportFragmentManager.beginTransaction().apply {
            tabs.values.forEach { if (it === target) show(it) else hide(it) }
        }.commitAllowingStateLoss()
        binding.tvTabSj.isSelected = tab == 0
        binding.tvTabSign.isSelected = tab == 2
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val shelf = tabs[0] as NavTabSjFragment
        // On the shelf tab the fragment gets the back press first; interceptBackPressed runs only
        // when onBackPressed returns false.
        if (currentTab == 0 && (shelf.onBackPressed() || shelf.interceptBackPressed())) return
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }
}
