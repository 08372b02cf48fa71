/*
 * Base fragment that creates its binding in onCreateView through initBinding and runs initView
 * once the view exists. It drops the binding in onDestroyView so the view tree is not held after
 * it is gone.
 */
package io.legado.app.xnovel.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

abstract class CoreBaseFragment<B : ViewBinding> : Fragment() {

    /** Null outside the view's life (before onCreateView, after onDestroyView). */
    var binding: B? = null

    /**
     * Uses the view's lifecycle, so observers stop with the view rather than the fragment; reading
     * it while there is no view throws.
     */
    val owner: LifecycleOwner
        get() = viewLifecycleOwner

    abstract fun initBinding(): B

    abstract fun initView()

    /** True when the fragment used the back press itself. */
    open fun interceptBackPressed(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = initBinding()
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
