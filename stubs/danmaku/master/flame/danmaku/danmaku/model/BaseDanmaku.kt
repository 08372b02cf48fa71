// Stand-in for DanmakuFlameMaster's danmaku item (a renderer library that is not served): the
// fields the app sets, kept for the stand-in DanmakuView to draw.
package master.flame.danmaku.danmaku.model

class BaseDanmaku(val type: Int) {
    var text: CharSequence? = null
    var padding = 0
    var isLive = false
    var time = 0L
    var textSize = 0f
    var textColor = 0

    companion object {
        const val TYPE_SCROLL_RL = 1
    }
}

/** Stand-in for DanmakuFlameMaster's timer: the app only receives it, unused. */
class DanmakuTimer

/** Stand-in for DanmakuFlameMaster's displayer: the screen density the app reads. */
interface IDisplayer {
    val density: Float

    companion object {
        const val DANMAKU_STYLE_NONE = -1
    }
}
