/*
 * Small helpers for main-thread work, toasts, error text and LiveEventBus subscriptions.
 */
package io.legado.app.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.jeremyliao.liveeventbus.LiveEventBus

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun runOnUI(function: () -> Unit) {
    // Runs at once when already on the main thread and otherwise posts to it, so callers on any
    // thread may show UI.
    if (Looper.myLooper() == Looper.getMainLooper()) function() else mainHandler.post(function)
}

val Throwable.msg: String
    get() = localizedMessage ?: toString()

fun Context.toastOnUi(message: CharSequence?) {
    runOnUI { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
}

fun Fragment.toastOnUi(message: CharSequence?) {
    requireContext().toastOnUi(message)
}

inline fun <reified T> LifecycleOwner.observeEvent(vararg tags: String, noinline observer: (T) -> Unit) {
    // Subscribes the same observer to each tag for type T, tied to this owner's lifecycle.
    tags.forEach { LiveEventBus.get(it, T::class.java).observe(this, observer) }
}
