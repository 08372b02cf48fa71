package io.legado.app.ui.rss.article

import android.content.Context
import android.graphics.Bitmap

object ImageFilter {

    /**
     * 模糊: a box blur of [radius] pixels (each pixel the mean of its neighbours, along the rows then
     * along the columns) on a copy of [bitmap].
     */
    fun blurBitmap(context: Context, bitmap: Bitmap, radius: Float): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val r = radius.toInt().coerceAtLeast(1)
        boxBlur(pixels, width, height, r, 1, width)
        boxBlur(pixels, height, width, r, width, 1)
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /** Blurs [lines] lines of [length] pixels; a line starts [lineStep] apart, its pixels [step] apart. */
    private fun boxBlur(pixels: IntArray, length: Int, lines: Int, r: Int, step: Int, lineStep: Int) {
        val line = IntArray(length)
        for (l in 0 until lines) {
            val start = l * lineStep
            for (i in 0 until length) line[i] = pixels[start + i * step]
            for (i in 0 until length) {
                val from = maxOf(0, i - r)
                val to = minOf(length - 1, i + r)
                val sum = IntArray(4)
                for (j in from..to) {
                    for (c in 0..3) sum[c] += line[j] ushr (c * 8) and 0xFF
                }
                val n = to - from + 1
                var color = 0
                for (c in 0..3) color = color or (sum[c] / n shl (c * 8))
                pixels[start + i * step] = color
            }
        }
    }
}
