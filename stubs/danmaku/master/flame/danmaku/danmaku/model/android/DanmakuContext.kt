// Stand-in for DanmakuFlameMaster's DanmakuContext (a renderer library that is not served): keeps
// the settings the app makes; the stand-in DanmakuView reads transparency, text scale and lines.
package master.flame.danmaku.danmaku.model.android

import master.flame.danmaku.danmaku.model.BaseDanmaku

class DanmakuContext {
    val mDanmakuFactory = DanmakuFactory()
    var transparency = 1f
    var textScale = 1f
    var speedFactor = 1f
    var maximumLines: Map<Int, Int> = emptyMap()

    fun setDanmakuStyle(style: Int, vararg values: Float) = this
    fun setDuplicateMergingEnabled(enabled: Boolean) = this
    fun setDanmakuTransparency(p: Float) = apply { transparency = p }
    fun setScaleTextSize(p: Float) = apply { textScale = p }
    fun setScrollSpeedFactor(p: Float) = apply { speedFactor = p }
    fun setMaximumLines(pairs: Map<Int, Int>) = apply { maximumLines = pairs }
    fun preventOverlapping(pairs: Map<Int, Boolean>) = this
    fun setDanmakuMargin(m: Int) = this

    class DanmakuFactory {
        fun createDanmaku(type: Int): BaseDanmaku? = BaseDanmaku(type)
    }

    companion object {
        fun create() = DanmakuContext()
    }
}
