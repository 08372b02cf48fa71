// Stand-in for RoundCorners (com.kproduce.roundcorners), which no registry here serves: a plain text view.
package com.kproduce.roundcorners

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class RoundTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
