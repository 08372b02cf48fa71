// Stand-in for DanmakuFlameMaster's parser base (a renderer library that is not served): holds the
// data source, the context and the displayer; parse() is the app's own parser.
package master.flame.danmaku.danmaku.parser

import android.content.res.Resources
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.DanmakuContext

interface IDataSource<T> {
    fun data(): T
}

abstract class BaseDanmakuParser {
    protected var mDataSource: IDataSource<*>? = null
    protected var mContext: DanmakuContext? = null
    val displayer: IDisplayer = object : IDisplayer {
        override val density = Resources.getSystem().displayMetrics.density
    }
    val danmakus: List<BaseDanmaku> by lazy { parse() }

    fun load(source: IDataSource<*>?): BaseDanmakuParser = apply { mDataSource = source }

    fun setConfig(config: DanmakuContext): BaseDanmakuParser = apply { mContext = config }

    protected abstract fun parse(): List<BaseDanmaku>
}
