// Stand-in for RoundCorners (com.kproduce.roundcorners), which no registry here serves: a plain image view.
package com.kproduce.roundcorners

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
