// Stand-in for DanmakuFlameMaster's DrawHandler (a renderer library that is not served): only the
// Callback interface that the app's DanmakuManager implements.
package master.flame.danmaku.controller

import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer

class DrawHandler {
    interface Callback {
        fun prepared()
        fun updateTimer(timer: DanmakuTimer?)
        fun danmakuShown(danmaku: BaseDanmaku?)
        fun drawingFinished()
    }
}
