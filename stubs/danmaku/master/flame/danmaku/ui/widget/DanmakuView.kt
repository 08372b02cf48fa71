// Stand-in for DanmakuFlameMaster's DanmakuView (a renderer library that is not served): a plain
// view that keeps the parsed and added items and draws the latest ones as lines of text.
package master.flame.danmaku.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

class DanmakuView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val danmakus = mutableListOf<BaseDanmaku>()
    private var callback: DrawHandler.Callback? = null
    private var config = DanmakuContext.create()
    private var startTime = 0L
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val currentTime: Long
        get() = if (startTime == 0L) 0L else SystemClock.uptimeMillis() - startTime

    fun setCallback(callback: DrawHandler.Callback) {
        this.callback = callback
    }

    fun prepare(parser: BaseDanmakuParser, config: DanmakuContext) {
        this.config = config
        danmakus.addAll(parser.setConfig(config).danmakus)
        // Here prepared() is called at once on the caller's thread; DanmakuFlameMaster prepares on
        // its drawing thread and calls back later.
        callback?.prepared()
    }

    /**
     * Ignored here, unlike the library, which switches its drawing cache on or off.
     */
    fun enableDanmakuDrawingCache(enable: Boolean) = Unit

    fun start() {
        startTime = SystemClock.uptimeMillis()
        invalidate()
    }

    fun addDanmaku(item: BaseDanmaku) {
        danmakus.add(item)
        invalidate()
    }

    fun release() {
        danmakus.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val lines = config.maximumLines[BaseDanmaku.TYPE_SCROLL_RL] ?: 3
        var y = 0f
        danmakus.takeLast(lines).forEach {
            paint.textSize = it.textSize * config.textScale
            paint.color = it.textColor
            paint.alpha = (config.transparency * 255).toInt()
            y += paint.textSize + it.padding
            canvas.drawText(it.text.toString(), it.padding.toFloat(), y, paint)
        }
    }
}
