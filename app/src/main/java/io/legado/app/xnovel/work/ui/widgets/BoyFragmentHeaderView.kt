/*
 * Builds a header view with four ranking tabs, each a ViewPager page holding a RecyclerView of
 * books, where the tab strip and the pager follow each other's selection. The constructor inflates
 * the layout, creates the four pages and their adapters, and wires both listeners, so every
 * lateinit field is set once construction finishes. Callers then pass ranking groups to bindData,
 * which turns each group's entries into ConvertBook items for the matching tab. Each page's "see
 * more" button posts the current sexChannel with a fixed key on the "RANK_SWITH_BOY_GIRL"
 * LiveEventBus channel.
 */
package io.legado.app.xnovel.work.ui.widgets

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dgreenhalgh.android.simpleitemdecoration.grid.GridDividerItemDecoration
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.App
import io.legado.app.R
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.work.adapters.BKStyle2Adapter
import io.legado.app.xnovel.work.adapters.BKStyle4Adapter
import io.legado.app.xnovel.work.api.resp.GroupList
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.ui.kts.SimpleOnTabSelectListener
import io.legado.app.xnovel.work.ui.kts.SimpleTabEntity
import io.legado.app.xnovel.work.ui.kts.SimpleTabViewPagerAdapter
import io.legado.app.xnovel.work.ui.kts.exOnTabSelect
import io.legado.app.xnovel.work.utils.toNovelBook

class BoyFragmentHeaderView(context: Context) : FrameLayout(context, null) {

    /**
     * Page roots in tab order; the same four instances are handed to the pager adapter and then
     * index-matched to the tab titles.
     */
    lateinit var tab1View: View
    lateinit var tab2View: View
    lateinit var tab3View: View
    lateinit var tab4View: View

    /**
     * Assigned once in init; bindData replaces their contents but never the adapters themselves.
     */
    lateinit var tab1Adapter: BaseQuickAdapter<ConvertBook, BaseViewHolder>
    lateinit var tab2Adapter: BaseQuickAdapter<ConvertBook, BaseViewHolder>
    lateinit var tab3Adapter: BaseQuickAdapter<ConvertBook, BaseViewHolder>
    lateinit var tab4Adapter: BaseQuickAdapter<ConvertBook, BaseViewHolder>

    lateinit var tabLayout: CommonTabLayout
    lateinit var viewPager: ViewPager
    /**
     * One decoration instance, shared by the three grid pages; its span argument of 2 matches
     * their GridLayoutManager span count.
     */
    private val gridSpace: RecyclerView.ItemDecoration =
        GridDividerItemDecoration(
            ContextCompat.getDrawable(App.application, R.drawable.item_decoration_horizontal),
            ContextCompat.getDrawable(App.application, R.drawable.item_decoration_vertical),
            2
        )
    /**
     * Read when a "see more" button is clicked, not when the listener is built, so a value set
     * after construction is what gets posted.
     */
    var sexChannel: Int = 0

    init {
        // Attaching to this FrameLayout makes the inflated children searchable by the findViewById
        // calls that follow.
        LayoutInflater.from(context).inflate(R.layout.nv_fragment_sc_boy_header, this, true)
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)

        val mTabEntities = arrayListOf<CustomTabEntity>()
        mTabEntities.add(SimpleTabEntity("推荐榜"))
        mTabEntities.add(SimpleTabEntity("收藏榜"))
        mTabEntities.add(SimpleTabEntity("评分榜"))
        mTabEntities.add(SimpleTabEntity("完结榜"))
        tabLayout.setTabData(mTabEntities)
        // Selecting a tab moves the pager, and the page listener below moves the tab back, so
        // either control keeps the other in step.
        tabLayout.setOnTabSelectListener(object : SimpleOnTabSelectListener() {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
                exOnTabSelect(position, tabLayout)
            }
        })
        // Runs the same exOnTabSelect step for tab 0 that the listener runs on a user selection,
        // so the first tab starts in its selected state.
        tabLayout.currentTab = 0
        exOnTabSelect(0, tabLayout)
        // A limit of 4 reaches past every other page of the four, so the pager keeps all pages
        // alive while swiping.
        viewPager.offscreenPageLimit = mTabEntities.size

        val mViews = arrayListOf<View>()
        // Only the first page uses a vertical list with BKStyle4Adapter; the other three are
        // two-column grids with BKStyle2Adapter.
        run {
            tab1View = CompatUtil.getLayout(R.layout.nv_view_boy_recommend, viewPager, false)
            val rv = tab1View.findViewById<RecyclerView>(R.id.recyclerview)
            rv.layoutManager = LinearLayoutManager(context)
            tab1Adapter = BKStyle4Adapter(arrayListOf())
            rv.adapter = tab1Adapter

            // Posts a pair of sexChannel and this page's key; for example, with sexChannel 1 the
            // event is (1, "tuijin").
            tab1View.findViewById<View>(R.id.seemore).setOnClickListener {
                val postUiState = Pair(sexChannel, "tuijin")
                LiveEventBus.get<Pair<Int, String>>("RANK_SWITH_BOY_GIRL").post(postUiState)
            }
        }
        run {
            tab2View = CompatUtil.getLayout(R.layout.nv_view_boy_recommend, viewPager, false)
            val rv = tab2View.findViewById<RecyclerView>(R.id.recyclerview)
            rv.layoutManager = GridLayoutManager(context, 2)
            tab2Adapter = BKStyle2Adapter(arrayListOf())
            rv.adapter = tab2Adapter
            rv.addItemDecoration(gridSpace)
            // Adds 16dp of horizontal inset around the two-column grid.
            rv.setPadding(
                CompatUtil.dip2px(16f).toInt(),
                0,
                CompatUtil.dip2px(16f).toInt(),
                0
            )

            tab2View.findViewById<View>(R.id.seemore).setOnClickListener {
                val postUiState = Pair(sexChannel, "shoucang")
                LiveEventBus.get<Pair<Int, String>>("RANK_SWITH_BOY_GIRL").post(postUiState)
            }
        }
        run {
            tab3View = CompatUtil.getLayout(R.layout.nv_view_boy_recommend, viewPager, false)
            val rv = tab3View.findViewById<RecyclerView>(R.id.recyclerview)
            rv.layoutManager = GridLayoutManager(context, 2)
            tab3Adapter = BKStyle2Adapter(arrayListOf())
            rv.adapter = tab3Adapter
            rv.addItemDecoration(gridSpace)
            rv.setPadding(
                CompatUtil.dip2px(16f).toInt(),
                0,
                CompatUtil.dip2px(16f).toInt(),
                0
            )

            tab3View.findViewById<View>(R.id.seemore).setOnClickListener {
                val postUiState = Pair(sexChannel, "pingfen")
                LiveEventBus.get<Pair<Int, String>>("RANK_SWITH_BOY_GIRL").post(postUiState)
            }
        }
        run {
            tab4View = CompatUtil.getLayout(R.layout.nv_view_boy_recommend, viewPager, false)
            val rv = tab4View.findViewById<RecyclerView>(R.id.recyclerview)
            rv.layoutManager = GridLayoutManager(context, 2)
            tab4Adapter = BKStyle2Adapter(arrayListOf())
            rv.adapter = tab4Adapter
            rv.addItemDecoration(gridSpace)
            rv.setPadding(
                CompatUtil.dip2px(16f).toInt(),
                0,
                CompatUtil.dip2px(16f).toInt(),
                0
            )

            tab4View.findViewById<View>(R.id.seemore).setOnClickListener {
                val postUiState = Pair(sexChannel, "wanjie")
                LiveEventBus.get<Pair<Int, String>>("RANK_SWITH_BOY_GIRL").post(postUiState)
            }
        }
        mViews.add(tab1View)
        mViews.add(tab2View)
        mViews.add(tab3View)
        mViews.add(tab4View)
        // Page order matches the tab titles' order, so position i means the same ranking in both
        // controls.
        viewPager.adapter = SimpleTabViewPagerAdapter(mViews)
        viewPager.currentItem = 0
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tabLayout.currentTab = position
                exOnTabSelect(position, tabLayout)
            }
        })
    }

    /**
     * Expects at least four groups, mapping list[i] to tab i+1. With only two groups, tabs 1 and 2
     * are refilled, list[2] throws, the error is logged and tabs 3 and 4 keep their earlier items.
     */
    fun bindData(list: List<GroupList>) {
        try {
            tab1Adapter.replaceData(list[0].list.map { ConvertBook(it.toNovelBook()) })
            tab2Adapter.replaceData(list[1].list.map { ConvertBook(it.toNovelBook()) })
            tab3Adapter.replaceData(list[2].list.map { ConvertBook(it.toNovelBook()) })
            tab4Adapter.replaceData(list[3].list.map { ConvertBook(it.toNovelBook()) })
        } catch (throwable: Throwable) {
            Log.e("TAG", "ERROR", throwable)
        }
        // Runs after a caught failure too, so the pager is notified whatever number of tabs were
        // refilled.
        viewPager.adapter?.notifyDataSetChanged()
    }
}
