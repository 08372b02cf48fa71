package io.legado.app.xnovel.work.ui.activitys

import io.legado.app.databinding.NvActivityFeedbackBinding
import io.legado.app.utils.clickWithTrigger
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.CoreBaseActivity

/**
 * 意见反馈: a text and its send button; an empty text is refused.
 */
class FeedbackActivity : CoreBaseActivity<NvActivityFeedbackBinding>() {

    override val binding by viewBindingActivity(NvActivityFeedbackBinding::inflate)

    override fun initView() {
        binding.titleBarView.titleView.text = "意见反馈"
        binding.tvSend.clickWithTrigger {
            if (binding.etContent.text.toString().isBlank()) {
                CompatUtil.showToastNative("请输入反馈内容")
            } else {
                // The server has no feedback call
                CompatUtil.toastDeveloper(this)
            }
        }
    }
}
