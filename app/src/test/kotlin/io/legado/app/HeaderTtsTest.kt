/*
 * Covers three things: BoyFragmentHeaderView bound to the library_rank groups from the test
 * server, OnlineResource's mapping from a voice type to its speech model and text files, and the
 * activity registry behind LifecycleHelp and CoreApplicationManager. The header tests fetch groups
 * through OkApi.library_rank, bind them in the callback, then read back the adapters of the four
 * tab pages and click their see-more links, which post to the RANK_SWITH_BOY_GIRL event. The voice
 * tests work only with file names and files in the speech directory. The registry test builds
 * three activities and follows them through finishAllActivity and destruction.
 */
package io.legado.app

import android.os.Environment
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.help.LifecycleHelp
import io.legado.app.xnovel.core.CoreApplicationManager
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.resp.GroupList
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.tts.OnlineResource
import io.legado.app.xnovel.work.ui.activitys.AboutActivity
import io.legado.app.xnovel.work.ui.activitys.CommonWebActivity
import io.legado.app.xnovel.work.ui.activitys.FeedbackActivity
import io.legado.app.xnovel.work.ui.widgets.BoyFragmentHeaderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HeaderTtsTest {

    /**
     * Twelve voice type names; the test below expects each to map to its own model file.
     */
    private val voiceTypes = listOf(
        "ATTRACTIVE_M", "EMOTION_F1", "EMOTION_F2", "EMOTION_M", "ADULT_F", "ADULT_M",
        "SWEET_F", "CUTE_F1", "CUTE_F2", "CUTE_F3", "LIVELY_F", "TW_M"
    )

    /** As the README shows: the widget in a screen, bound to the server's library_rank groups. */
    private fun headerWithRanks(): Pair<BoyFragmentHeaderView, List<GroupList>> {
        TestServer.start()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val header = BoyFragmentHeaderView(activity)
        activity.setContentView(header)
        var groups: List<GroupList>? = null
        // The activity is the lifecycle owner for the callback; groups is set in the same callback
        // that binds the header, so both see the same list.
        OkApi.library_rank("zuire", "week", 1, 1, activity) {
            groups = it.list
            header.bindData(it.list)
        }
        // Waiting for the callback means the returned groups are exactly the ones the header was
        // bound to.
        assertTrue(idleMainUntil { groups != null })
        return header to groups!!
    }

    /**
     * Reads each tab page's adapter data rather than its visible rows, so the check does not
     * depend on layout.
     */
    private fun shownNames(header: BoyFragmentHeaderView) =
        listOf(header.tab1View, header.tab2View, header.tab3View, header.tab4View).map { page ->
            @Suppress("UNCHECKED_CAST")
            val adapter = page.findViewById<RecyclerView>(R.id.recyclerview).adapter as BaseQuickAdapter<ConvertBook, *>
            adapter.data.map { it.getName() }
        }

    @Test
    fun headerShowsRankGroupsInFourTabsAndSeeMorePostsChannelAndKey() {
        val (header, groups) = headerWithRanks()
        assertTrue(groups.size >= 4)
        // Tab n shows group n's books in order, and only the first four groups are shown even when
        // the server returns more.
        assertEquals(groups.take(4).map { g -> g.list.map { it.name } }, shownNames(header))
        // each tab holds its kind: 评分榜 best scored first, 完结榜 finished books only
        assertEquals(listOf("星海系统", "剑来星河", "青锋问道"), shownNames(header)[2])
        assertEquals(listOf("星海系统"), shownNames(header)[3])
        // Idling the main looper lets the RecyclerViews lay out, so getChildAt(0) below returns a
        // row.
        shadowOf(Looper.getMainLooper()).idle()
        listOf(header.tab1View, header.tab3View).forEachIndexed { i, page ->
            val row = page.findViewById<RecyclerView>(R.id.recyclerview).getChildAt(0)
            // Tabs 1 and 3 hold groups 0 and 2, hence groups[i * 2]; the first laid-out row must
            // show that group's first book.
            assertEquals(groups[i * 2].list[0].name, row.findViewById<TextView>(R.id.tv_name).text.toString())
        }

        val posted = mutableListOf<Pair<Int, String>>()
        // observeForever needs no lifecycle owner, so every post from the four links is recorded.
        LiveEventBus.get<Pair<Int, String>>("RANK_SWITH_BOY_GIRL").observeForever { posted.add(it) }
        // sexChannel becomes the first half of each posted pair; each link adds its own rank key
        // as the second.
        header.sexChannel = 2
        listOf(header.tab1View, header.tab2View, header.tab3View, header.tab4View)
            .forEach { it.findViewById<TextView>(R.id.seemore).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        // The pairs come in tab order because the clicks ran in that order, and the looper is
        // idled first so all four are delivered.
        assertEquals(listOf(2 to "tuijin", 2 to "shoucang", 2 to "pingfen", 2 to "wanjie"), posted)
    }

    @Test
    fun shortGroupListFillsFirstTabsAndLeavesTheRest() {
        val (header, groups) = headerWithRanks()
        val before = shownNames(header)
        // The replacement's "pingfen" group (index 2) has other rows than the fourth tab.
        val scored = groups[2].list.map { it.name }
        assertTrue(scored != before[3])
        // bindData with two groups replaces the first two tabs only; the third and fourth keep the
        // books they had.
        header.bindData(listOf(groups[2], groups[2]))
        assertEquals(listOf(scored, scored, before[2], before[3]), shownNames(header))
    }

    @Test
    fun eachVoiceTypeGivesItsModelAndSharedTextFileAndAllThirteenAreNeeded() {
        // One resource is switched through every type; modelFilename changes with each type while
        // textFilename is read once after the loop.
        val resource = OnlineResource(App.application, voiceTypes[0])
        val models = voiceTypes.map { resource.setVoiceType(it); File(resource.modelFilename) }
        val text = File(resource.textFilename)
        // Twelve distinct paths means no two voice types share a model file.
        assertEquals(12, models.toSet().size)
        val speechDir = text.parentFile!!
        // All files sit in one speech directory whose parent is named after the Downloads
        // directory.
        assertEquals(Environment.DIRECTORY_DOWNLOADS, speechDir.parentFile!!.name)
        assertTrue(models.all { it.parentFile == speechDir })
        assertTrue(text.name !in models.map { it.name })

        speechDir.mkdirs()
        (models + text).forEach { it.createNewFile() }
        // checkHasSpeechFile needs all thirteen files: removing any one model or the shared text
        // file turns it false.
        assertTrue(OnlineResource.checkHasSpeechFile())
        // models[5] is the ADULT_M model; deleting that one file alone flips the check.
        models[5].delete()
        assertFalse(OnlineResource.checkHasSpeechFile())
        models[5].createNewFile()
        text.delete()
        assertFalse(OnlineResource.checkHasSpeechFile())
    }

    @Test
    fun unknownVoiceTypeThrowsAndKeepsTheOldNames() {
        val resource = OnlineResource(App.application, "CUTE_F2")
        val model = resource.modelFilename
        val text = resource.textFilename
        // Both an unknown name and null must throw and leave the previous file names in place.
        for (type in listOf("NOT_A_VOICE", null)) {
            try {
                resource.setVoiceType(type)
                fail()
            } catch (expected: RuntimeException) {
            }
            assertEquals(model, resource.modelFilename)
            assertEquals(text, resource.textFilename)
        }
        try {
            // The constructor throws on an unknown type too, so no resource is built without a
            // model.
            OnlineResource(App.application, "NOT_A_VOICE")
            fail()
        } catch (expected: RuntimeException) {
        }
    }

    @Test
    fun registryAnswersTopBottomByClassAndFinishesAll() {
        val controllers = listOf(
            Robolectric.buildActivity(AboutActivity::class.java).setup(),
            Robolectric.buildActivity(FeedbackActivity::class.java).setup(),
            Robolectric.buildActivity(AboutActivity::class.java).setup()
        )
        val (first, second, third) = controllers.map { it.get() }
        // LifecycleHelp keeps the activities in creation order behind references that get()
        // unwraps.
        assertEquals(listOf(first, second, third), LifecycleHelp.activities.map { it.get() })
        // Top is the newest activity and bottom the oldest; lookup by class returns the oldest
        // match, so of the two AboutActivity instances the first is found.
        assertSame(third, CoreApplicationManager.getStackTopActivity())
        assertSame(first, CoreApplicationManager.getStackBottomActivity())
        assertSame(first, CoreApplicationManager.getStackActivity(AboutActivity::class.java))
        assertSame(second, CoreApplicationManager.getStackActivity(FeedbackActivity::class.java))
        // A class with no open activity gives null.
        assertNull(CoreApplicationManager.getStackActivity(CommonWebActivity::class.java))

        // finishAllActivity only marks the activities as finishing; they leave the registry once
        // the controllers drive them to destroy.
        CoreApplicationManager.finishAllActivity()
        assertTrue(listOf(first, second, third).all { it.isFinishing })
        controllers.forEach { it.pause().stop().destroy() }
        assertTrue(LifecycleHelp.activities.isEmpty())
    }
}
