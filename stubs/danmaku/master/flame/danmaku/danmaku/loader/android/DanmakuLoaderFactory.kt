// Stand-in for DanmakuFlameMaster's loader factory (a renderer library that is not served): the
// loader keeps the stream it is handed as the parser's data source.
package master.flame.danmaku.danmaku.loader.android

import java.io.InputStream
import master.flame.danmaku.danmaku.parser.IDataSource

object DanmakuLoaderFactory {
    const val TAG_BILI = "bili"

    fun create(tag: String) = Loader()

    class Loader {
        var dataSource: IDataSource<InputStream>? = null
            private set

        fun load(stream: InputStream) {
            dataSource = object : IDataSource<InputStream> {
                override fun data() = stream
            }
        }
    }
}
