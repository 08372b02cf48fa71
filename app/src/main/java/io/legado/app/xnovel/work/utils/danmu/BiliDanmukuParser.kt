/*
 * Turns danmaku XML into BaseDanmaku items with a pull parser. A "d" start tag splits its "p"
 * attribute into p, and the next text event builds one item from those fields and then clears p.
 * Text that follows no "d" tag is skipped.
 */
package io.legado.app.xnovel.work.utils.danmu

import android.util.Xml
import java.io.InputStream
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import org.xmlpull.v1.XmlPullParser

/**
 * Reads the danmaku XML: each `<d p="time(s),type,size,color,...">text</d>` becomes one item.
 */
class BiliDanmukuParser : BaseDanmakuParser() {
    override fun parse(): List<BaseDanmaku> {
        val stream = mDataSource?.data() as? InputStream ?: return emptyList()
        val factory = mContext?.mDanmakuFactory ?: return emptyList()
        val list = mutableListOf<BaseDanmaku>()
        val xml = Xml.newPullParser()
        xml.setInput(stream, "UTF-8")
        var p: List<String>? = null
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.eventType == XmlPullParser.START_TAG && xml.name == "d") {
                p = xml.getAttributeValue(null, "p")?.split(",")
            } else if (xml.eventType == XmlPullParser.TEXT) {
                val fields = p ?: continue
                // A null from createDanmaku drops this entry, and p is still cleared below.
                factory.createDanmaku(fields[1].toInt())?.let {
                    // Seconds become milliseconds, e.g. "1.5" gives 1500.
                    it.time = (fields[0].toFloat() * 1000).toLong()
                    // The size is scaled by density minus 0.6, e.g. size 25 at density 2.0 gives
                    // 35.
                    it.textSize = fields[2].toFloat() * (displayer.density - 0.6f)
                    // ORing in the top byte makes the color fully opaque, whatever alpha the
                    // stored value had.
                    it.textColor = fields[3].toInt() or 0xFF000000.toInt()
                    it.text = xml.text
                    list.add(it)
                }
                p = null
            }
        }
        return list
    }
}
