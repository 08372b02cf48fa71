/*
 * A two-choice switch built from two TextViews added to this LinearLayout in order, left then
 * right. The private `selected` value is the only state: refresh() repaints both items from it.
 * Property initializers run before the init block, so both items exist when init paints the first
 * state. A tap always stores App.appBookType and posts the event. The listener is called only
 * through setSelected, so tapping the item that is already on fires the event but not the
 * listener.
 */
package io.legado.app.xnovel.work.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.App
import io.legado.app.R
import io.legado.app.xnovel.CompatUtil

/**
 * 二选一开关: LEFT 小说, RIGHT 漫画. A tap stores the book type, posts CHANGE_APP_BOOK_TYPE and tells the
 * listener; setSelected tells the listener only when the selection changes.
 */
class DichotomySwitch(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    enum class Selected { LEFT, RIGHT }

    interface DichotomySwitchListener {
        fun dichotomySwitchListener(selected: Selected)
    }

    /**
     * Starts at LEFT; only setSelected changes it.
     */
    private var selected = Selected.LEFT
    private var listener: DichotomySwitchListener? = null
    /**
     * Declaration order decides child order, so tvLeft is always the first child.
     */
    private val tvLeft = addItem("小说", Selected.LEFT)
    private val tvRight = addItem("漫画", Selected.RIGHT)

    init {
        refresh()
    }

    private fun addItem(text: String, item: Selected) = TextView(context).also {
        it.text = text
        it.gravity = Gravity.CENTER
        it.setPadding(20, 10, 20, 10)
        it.setOnClickListener {
            val type = if (item == Selected.LEFT) App.AppBookType.NOVEL_BOOK else App.AppBookType.COMIC_BOOK
            App.appBookType = type
            // App.appBookType is stored before the listener and the event run, so both see the new
            // type when they read it.
            setSelected(type)
            LiveEventBus.get<App.AppBookType>("CHANGE_APP_BOOK_TYPE").post(type)
        }
        addView(it)
    }

    fun setDichotomySwitchListener(listener: DichotomySwitchListener) {
        this.listener = listener
    }

    fun setSelected(type: App.AppBookType) {
        // Every type other than COMIC_BOOK maps to LEFT.
        val item = if (type == App.AppBookType.COMIC_BOOK) Selected.RIGHT else Selected.LEFT
        // No repaint and no listener call when nothing changes, e.g. setSelected(NOVEL_BOOK) right
        // after construction.
        if (item == selected) return
        selected = item
        refresh()
        listener?.dichotomySwitchListener(item)
    }

    fun getSelected(): Selected = selected

    private fun refresh() {
        listOf(tvLeft to Selected.LEFT, tvRight to Selected.RIGHT).forEach { (tv, item) ->
            val on = item == selected
            // Resource 0 clears the background of the item that is off.
            tv.setBackgroundResource(if (on) R.drawable.nv_button_bg else 0)
            tv.setTextColor(CompatUtil.getColor(if (on) R.color.white else R.color.color_33383E))
        }
    }
}
