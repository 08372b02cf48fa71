/*
 * Copies the CategoryItemJson and bookTYpe string extras from a CategoryActivity's intent into its
 * fields, keeping each field's current value when extras or the key are missing.
 */
package io.legado.app.xnovel.work.ui.activitys

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `CategoryActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a CategoryActivity; any other type throws ClassCastException.
        val substitute: CategoryActivity = target as CategoryActivity
        substitute.CategoryItemJson =
            substitute.intent.extras?.getString("CategoryItemJson", substitute.CategoryItemJson) ?: substitute.CategoryItemJson
        substitute.bookTYpe =
            substitute.intent.extras?.getString("bookTYpe", substitute.bookTYpe) ?: substitute.bookTYpe
    }
}
