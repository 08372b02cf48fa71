/*
 * Gives dialog fragments a default white background and a small coroutine helper. onViewCreated
 * sets the background first and then calls onFragmentCreated, the hook subclasses override
 * instead. execute returns a Coroutine holder at once, and the caller chains onSuccess and onError
 * on it. The launched job runs the block on Dispatchers.IO within lifecycleScope and then reports
 * back.
 */
package io.legado.app.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseDialogFragment : DialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBackgroundColor(view)
        onFragmentCreated(view, savedInstanceState)
    }

    /** A white card unless the layout gives its own background. */
    open fun setBackgroundColor(view: View) {
        if (view.background == null) view.setBackgroundColor(Color.WHITE)
    }

    open fun onFragmentCreated(view: View, savedInstanceState: Bundle?) {}

    /** Runs [block] on IO; onSuccess / onError are called on the main thread while the dialog lives. */
    fun <T> execute(block: suspend CoroutineScope.() -> T): Coroutine<T> {
        val coroutine = Coroutine<T>()
        lifecycleScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { block() } }
            // Callbacks are read only when the block ends, so ones set after execute returns still
            // fire; an unset callback silently drops that result or exception.
            result.onSuccess { coroutine.success?.invoke(it) }.onFailure { coroutine.error?.invoke(it) }
        }
        return coroutine
    }

    class Coroutine<T> {
        internal var success: ((T) -> Unit)? = null
        internal var error: ((Throwable) -> Unit)? = null

        fun onSuccess(block: (T) -> Unit): Coroutine<T> = apply { success = block }

        fun onError(block: (Throwable) -> Unit): Coroutine<T> = apply { error = block }
    }
}
