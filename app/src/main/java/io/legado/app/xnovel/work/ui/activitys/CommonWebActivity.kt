package io.legado.app.xnovel.work.ui.activitys

import io.legado.app.databinding.NvActivityCommonWebBinding
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.core.CoreBaseActivity

/**
 * 网页: shows the page at the extra "url" under the extra "title".
 */
class CommonWebActivity : CoreBaseActivity<NvActivityCommonWebBinding>() {

    override val binding by viewBindingActivity(NvActivityCommonWebBinding::inflate)

    override fun initView() {
        binding.titleBarView.titleView.text = intent.getStringExtra("title")
        binding.webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
