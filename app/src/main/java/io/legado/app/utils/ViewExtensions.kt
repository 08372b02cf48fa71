package io.legado.app.utils

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** A click listener that ignores clicks coming within [time] ms of the last one. */
fun <T : View> T.clickWithTrigger(time: Long = 600, action: (T) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClick > time || lastClick == 0L) {
            lastClick = now
            @Suppress("UNCHECKED_CAST")
            action(it as T)
        }
    }
}
