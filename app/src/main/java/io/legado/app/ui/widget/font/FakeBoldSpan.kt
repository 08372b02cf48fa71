package io.legado.app.ui.widget.font

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.widget.TextView

/** 伪粗体: draws the text with a stroke, for fonts without a bold face. */
class FakeBoldSpan : CharacterStyle() {

    override fun updateDrawState(tp: TextPaint) {
        tp.isFakeBoldText = true
    }

    companion object {
        fun setText(textView: TextView?, text: String?) {
            val span = SpannableString(text ?: "")
            span.setSpan(FakeBoldSpan(), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView?.text = span
        }
    }
}
