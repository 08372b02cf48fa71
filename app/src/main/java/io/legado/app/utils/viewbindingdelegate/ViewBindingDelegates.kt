package io.legado.app.utils.viewbindingdelegate

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/** The binding of an activity, inflated on first use. */
fun <T : ViewBinding> Activity.viewBindingActivity(inflate: (LayoutInflater) -> T) = lazy(LazyThreadSafetyMode.NONE) {
    inflate(layoutInflater)
}

/** The same, found through the binding class's static inflate(LayoutInflater). */
inline fun <reified T : ViewBinding> Activity.viewBindingActivity() = viewBindingActivity { inflater ->
    T::class.java.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater) as T
}

/** The binding of a fragment's view, bound on first use. */
fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T) = lazy(LazyThreadSafetyMode.NONE) {
    bind(requireView())
}

/** The same, found through the binding class's static bind(View). */
inline fun <reified T : ViewBinding> Fragment.viewBindingFragment() = viewBinding { view ->
    T::class.java.getMethod("bind", View::class.java).invoke(null, view) as T
}
