/*
 * Lets subclasses describe a dialog through overridable getters rather than lifecycle overrides:
 * onCreateView inflates getLayout(), and onStart applies the animation, bottom placement and
 * ImmersionBar to the dialog window.
 */
package io.legado.app.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.gyf.immersionbar.ImmersionBar

/**
 * 对话框基类: the layout from [getLayout], the window's animation and position from
 * [getWindowAnimations] / [getShowStatus] (3 = at the bottom, full width; otherwise centred).
 */
abstract class XSDialogFragment : BaseDialogFragment() {

    open fun getLayout(): Int = 0

    open fun getWindowAnimations(): Int? = null

    open fun getShowStatus(): Int? = null

    open fun isImmersionBar(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 0 means no layout, falling back to DialogFragment's default view.
        return if (getLayout() != 0) inflater.inflate(getLayout(), container, false)
        else super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the window exists only once the dialog is shown; without a
        // dialog it returns here.
        val window = dialog?.window ?: return
        getWindowAnimations()?.let { window.setWindowAnimations(it) }
        if (getShowStatus() == 3) {
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        if (isImmersionBar()) ImmersionBar.with(this).init()
    }
}
