/*
 * Logs in with the typed user name and password. On success the returned user is stored in
 * UserCenterManager and the page closes. On failure the error message is shown and the page stays
 * open.
 */
package io.legado.app.xnovel.work.ui.activitys

import androidx.core.util.Consumer
import io.legado.app.databinding.NvActivityUserActionBinding
import io.legado.app.utils.msg
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.CoreBaseActivity
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.manager.UserCenterManager

/**
 * 用户页面, 目前只有登录: 用户名和密码登录成功后保存用户并关闭
 */
class UserActionActivity : CoreBaseActivity<NvActivityUserActionBinding>() {

    enum class PageName { Login }

    enum class PageFrom { Null }

    override val binding by viewBindingActivity(NvActivityUserActionBinding::inflate)

    override fun initView() {
        binding.titleBarView.titleView.text = "登录"
        binding.tvLogin.setOnClickListener {
            // Only the name is trimmed. The password is sent exactly as typed, so spaces in it
            // count.
            OkApi.login(binding.etName.text.toString().trim(), binding.etPassword.text.toString(), owner,
                Consumer {
                    UserCenterManager.setUser(it)
                    finish()
                }, Consumer { CompatUtil.showToast(it.first.msg) })
        }
    }
}
