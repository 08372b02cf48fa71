/*
 * Drives a DanmakuView with scrolling comment texts. initial configures the shared DanmakuContext
 * from ComicSPUtil settings, and bindView hands that context to the view's prepare together with a
 * lazily built parser. addDanmuList replaces the pending queue, and a coroutine launched by
 * startDanmuJobIfInactive moves texts from it onto the view in timed batches, while sendDanmuText
 * adds one text at once. The view callbacks write drawingState and the coroutine reads it to hold
 * batches back while danmaku are showing.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import android.graphics.Color

import io.legado.app.R
import io.legado.app.xnovel.work.manager.ComicSPUtil
import io.legado.app.xnovel.work.utils.cancelIfActive
import io.legado.app.xnovel.work.utils.danmu.BiliDanmukuParser

import java.util.concurrent.LinkedBlockingQueue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView

import splitties.init.appCtx

class DanmakuManager {
    /**
     * The feed coroutine; startDanmuJobIfInactive keeps at most one of these running at a time.
     */
    var danmuJob: Job? = null
    var danmuView: DanmakuView? = null
    /**
     * Texts waiting to be shown, filled by addDanmuList and drained with poll by the feed
     * coroutine.
     */
    val danmuQueue = LinkedBlockingQueue<String>()
    val danmuContext: DanmakuContext = DanmakuContext.create()
    /**
     * Built on first use, which is the prepare call in bindView; if the raw resource fails to
     * load, the error is printed and the parser is still built from the loader's data source.
     */
    val danmuParser: BaseDanmakuParser by lazy {
        val loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI)
        try {
            loader.load(appCtx.resources.openRawResource(R.raw.comments))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        BiliDanmukuParser().load(loader.dataSource)
    }

    /**
     * True once a danmaku is shown and false after drawing finishes; the feed coroutine adds no
     * batch while it is true.
     */
    @Volatile
    private var drawingState: Boolean = false

    fun bindView(_danmuView: DanmakuView) {
        this.danmuView = _danmuView
        _danmuView.setCallback(object : DrawHandler.Callback {
            override fun updateTimer(timer: DanmakuTimer?) = Unit
            // Playback starts only after prepare has finished, not when bindView returns.
            override fun prepared() {
                this@DanmakuManager.danmuView?.start()
            }

            override fun danmakuShown(danmaku: BaseDanmaku?) {
                drawingState = true
            }

            override fun drawingFinished() {
                drawingState = false
            }
        })
        // prepare uses the context set up by initial and is the first access to danmuParser here.
        this.danmuView!!.prepare(danmuParser, danmuContext)
        this.danmuView!!.enableDanmakuDrawingCache(true)
    }

    fun initial() {
        danmuContext.apply {
            setDanmakuStyle(IDisplayer.DANMAKU_STYLE_NONE, 0f)
            setDuplicateMergingEnabled(false)
            // The stored level is a percentage, so 80 gives a transparency of 0.8.
            setDanmakuTransparency(ComicSPUtil.danmuTransparencyLevel / 100f)
            // Levels map in quarter steps: 0 gives 0.25 and 3 gives 1.0.
            setScaleTextSize(((ComicSPUtil.danmuFontSizeLevel + 1) * 0.25f))
            // A higher speed setting gives a smaller factor: 0 gives 1.25 and 2 gives 0.75.
            setScrollSpeedFactor(1.5f - ((ComicSPUtil.danmuSpeed + 1 ) * 0.25f))
            // Keys are danmaku types. A danmuMaxLines of 2 allows 3
            // lines.
            setMaximumLines(mapOf(BaseDanmaku.TYPE_SCROLL_RL to ComicSPUtil.danmuMaxLines + 1))
            preventOverlapping(mapOf(BaseDanmaku.TYPE_SCROLL_RL to true, 5 to true))
            setDanmakuMargin(40)
        }
    }

    fun startDanmuJobIfInactive(scope: CoroutineScope) {
        // A job that has completed or been cancelled lets a new one launch.
        if (danmuJob?.isActive == true) {
            return
        }
        // Once a second, moves up to danmuMaxLines + 1 queued texts onto the view; stops when the queue runs dry
        danmuJob = scope.launch {
            while (isActive) {
                if (!drawingState) {
                    // Each batch polls danmuMaxLines + 1 times, so a setting of 2 moves up to 3
                    // texts.
                    repeat(ComicSPUtil.danmuMaxLines + 1) {
                        val content = danmuQueue.poll()
                        if (content != null && danmuView != null) {
                            val danmaku =
                                danmuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
                            danmaku?.run {
                                text = content
                                padding = 5
                                isLive = false
                                // The random offset staggers the start times within a batch
                                // instead of sending them all at once.
                                time = danmuView!!.currentTime + (0..1000).random()
                                // A density of 2.0 gives a size of (2.0 - 0.6) * 40 = 56.
                                textSize = (danmuParser.displayer.density - 0.6f) * 40
                                textColor = Color.BLACK
                                danmuView!!.addDanmaku(this)
                            }
                        } else {
                            // On an empty queue or a missing view the job cancels itself, and the
                            // next delay ends the loop. Texts queued later need another
                            // startDanmuJobIfInactive call.
                            cancel()
                        }
                    }
                }
                delay(1000)
            }
        }
    }

    /**
     * Skips both the queue and the drawingState check, and does nothing when no view is bound.
     */
    fun sendDanmuText(text: String) {
        if (danmuView != null) {
            val danmaku = danmuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
            danmaku?.run {
                this.text = text
                padding = 5
                isLive = false
                time = danmuView!!.currentTime + (0..1000).random()
                textSize = (danmuParser.displayer.density - 0.6f) * 40
                textColor = Color.BLACK
                danmuView!!.addDanmaku(this)
            }
        }
    }

    fun stopDanmuJob() {
        danmuJob?.cancelIfActive()
    }

    fun addDanmuList(contents: Collection<String>) {
        // Clearing first means the new list replaces any texts still pending.
        danmuQueue.clear()
        danmuQueue.addAll(contents)
    }

    /**
     * The feed is cancelled before the view is released, so the coroutine stops polling first.
     */
    fun release() {
        danmuJob?.cancelIfActive()
        danmuView?.release()
    }
}
