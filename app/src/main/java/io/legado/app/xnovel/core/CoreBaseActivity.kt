/*
 * Base activity built around a view binding: onCreate sets binding.root as the content, lets
 * ARouter fill the route fields, then calls initView. Subclasses can therefore read both the
 * injected fields and the views there.
 */
package io.legado.app.xnovel.core

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.alibaba.android.arouter.launcher.ARouter
import io.legado.app.xnovel.work.ui.dialogs.WaitDialog

abstract class CoreBaseActivity<B : ViewBinding> : AppCompatActivity() {

    abstract val binding: B

    val owner: LifecycleOwner
        get() = this

    val waitDialog by lazy { WaitDialog() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // @Autowired fields from the route's extras
        ARouter.getInstance().inject(this)
        initView()
    }

    abstract fun initView()

    fun showLoading() {
        // The isAdded check keeps a second call from showing the one shared dialog twice.
        if (!waitDialog.isAdded) waitDialog.show(supportFragmentManager, "WaitDialog")
    }
}
