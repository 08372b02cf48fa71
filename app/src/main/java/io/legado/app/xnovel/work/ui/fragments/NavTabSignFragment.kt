/*
 * Shows today's sign-in state and lets a logged-in user sign in. Guests see a login prompt
 * instead. The state is read again from the server on every resume and each time the tab becomes
 * visible. A successful sign-in redraws the button from the response and posts two bus events for
 * the shelf.
 */
package io.legado.app.xnovel.work.ui.fragments

import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.databinding.NvFragmentNavtabSignBinding
import io.legado.app.utils.clickWithTrigger
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.CoreBaseFragment
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.resp.RespQianDaoState
import io.legado.app.xnovel.work.manager.UserCenterManager
import io.legado.app.xnovel.work.utils.GotoUtil

/**
 * 导航-签到: today's status and the sign-in button. A sign-in tells the shelf to refresh its header and tab.
 */
class NavTabSignFragment : CoreBaseFragment<NvFragmentNavtabSignBinding>() {

    override fun initBinding() = NvFragmentNavtabSignBinding.inflate(layoutInflater)

    override fun initView() {
        // When a guest taps, the login screen opens and the server is not called.
        binding?.tvSign?.clickWithTrigger {
            if (!UserCenterManager.isLogin()) GotoUtil.gotoLogin(true)
            else OkApi.task_signIn(owner, { state ->
                showState(state)
                // Posted after the view is updated; the header and the tab listen on separate
                // keys, so each gets its own event.
                LiveEventBus.get<Boolean>("SIGN_SUCCESS_REFRESH_SJ_HEADER").post(true)
                LiveEventBus.get<Boolean>("SIGN_SUCCESS_REFRESH_SJ_TAB").post(true)
            }, { CompatUtil.showToastNative("签到失败") })
        }
    }

    // Shown again after login or a tab switch.
    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    private fun refresh() {
        // The server reply goes through the same showState as a sign-in, so both paths draw the
        // state the same way.
        if (UserCenterManager.isLogin()) OkApi.task_signInfo(owner) { showState(it) }
        else binding?.tvSignStatus?.text = "请先登录"
    }

    private fun showState(state: RespQianDaoState) {
        binding?.run {
            // Only sign_status 1 counts as signed. For example, status 1 with continue_day 3 reads
            // 已连续签到3天 and disables the button, while any other status shows the unsigned state.
            val signed = state.sign_status == 1
            tvSignStatus.text = if (signed) "今日已签到，已连续签到${state.continue_day}天" else "今日未签到"
            tvSign.text = if (signed) "已签到" else "签到"
            // Disabling the button once signed stops a second sign-in tap for the day.
            tvSign.isEnabled = !signed
        }
    }
}
