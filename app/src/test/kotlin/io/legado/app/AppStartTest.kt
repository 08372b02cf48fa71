/*
 * A Robolectric test that launches NovelMainActivity against the local TestServer. It waits for
 * the startup config and the shelf's sign-in tip, then records the visible texts and a PNG
 * screenshot of the launcher. Finally it switches tabs by posting MAIN_TAB_SWITCH and waits on
 * currentTab after each post.
 */
package io.legado.app

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.drawToBitmap
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.xnovel.core.CoreAppConfig
import io.legado.app.xnovel.work.NovelMainActivity
import io.legado.app.xnovel.work.ui.fragments.NavTabSignFragment
import io.legado.app.xnovel.work.ui.fragments.NavTabSjFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app starts through App, the launcher shows the shelf; also the README's start command. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Collects non-blank texts depth-first from visible views only; a hidden ViewGroup cuts off
     * its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun launcherShowsShelfAndSwitchesTabs() {
        // The server is up before the activity is built, so the activity's first requests have a
        // host to reach.
        TestServer.start()
        val activity = Robolectric.buildActivity(NovelMainActivity::class.java).setup().get()
        assertTrue(activity.application is App)
        val fragments = activity.supportFragmentManager.fragments
        val shelf = fragments.filterIsInstance<NavTabSjFragment>().single()
        // The result of the wait is not asserted, so the checks below run even if the tip never
        // filled.
        idleMainUntil { CoreAppConfig.configSomeModel != null && shelf.binding!!.tvQiandaoTips.text.isNotEmpty() }
        assertTrue(shelf.isVisible)

        val shown = texts(activity.window.decorView)
        println("Launcher screen texts: $shown")
        assertTrue(shown.contains("书架"))
        val png = File("target/launcher.png")
        // The NATIVE graphics mode makes drawToBitmap produce real pixels; the file goes under
        // target/, relative to the working directory.
        png.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Launcher screenshot: ${png.absolutePath}")

        // the shelf's sign-in button and GotoUtil.gotoTabWithSj switch tabs through MAIN_TAB_SWITCH
        LiveEventBus.get<Int>("MAIN_TAB_SWITCH").post(2)
        // The tab change follows the post asynchronously, so the test waits for currentTab.
        idleMainUntil { activity.currentTab == 2 }
        assertTrue(fragments.filterIsInstance<NavTabSignFragment>().single().isVisible)
        LiveEventBus.get<Int>("MAIN_TAB_SWITCH").post(0)
        idleMainUntil { activity.currentTab == 0 }
        assertEquals(true, shelf.isVisible)
    }
}
