/*
 * Shows a paged list of books for one category, described by a JSON string that initView parses
 * into categoryItem. findBinding wires the adapter, the pull-to-refresh and load-more listeners,
 * four ranking tabs and a sex radio group, and each of these can start loadPageData. loadPageData
 * picks one of four requests by categoryItem.status and bookTYpe, copies each response into a
 * ConvertBookList and passes it to fillData. fillData ends the refresh animations and either
 * replaces or appends the adapter's data. pageIndex and totalPage are shared by load-more and by
 * every response.
 */
package io.legado.app.xnovel.work.ui.activitys

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import io.legado.app.App
import io.legado.app.R
import io.legado.app.databinding.NvActivityCategoryBinding
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.core.CoreBaseActivity
import io.legado.app.xnovel.core.utils.LoggerUtil
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.resp.CategoryItem
import io.legado.app.xnovel.work.api.resp.ConvertBookList
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.ui.kts.SimpleTabEntity
import io.legado.app.xnovel.work.ui.kts.exOnTabSelect
import io.legado.app.xnovel.work.ui.kts.setRecyclerviewDecorations
import io.legado.app.xnovel.work.ui.widgets.cells.BookItemViewStyle
import io.legado.app.xnovel.work.utils.MyGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CategoryActivity : CoreBaseActivity<NvActivityCategoryBinding>() {
    /**
     * Set in initView before findBinding, because the title and every request read it; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var categoryItem: CategoryItem
    /**
     * Overwritten by each successful response and compared with pageIndex by load-more; until the
     * first response arrives it is 0, so load-more requests nothing.
     */
    var totalPage = 0


    /**
     * Filled by the ARouter injector from the intent extra with the same key; it keeps its default
     * when the extra is absent.
     */
    @Autowired
    @JvmField
    var CategoryItemJson = ""
    /**
     * Compared with App.AppBookType.NOVEL_BOOK.name; any other value, including the default, takes
     * the comic request branches.
     */
    @Autowired
    @JvmField
    var bookTYpe = ""
    var pageIndex = 1
    /**
     * List order defines the tab positions, so position 0 is the first tab added in bindTopTab.
     */
    val topWeekTabs = ArrayList<CustomTabEntity>()
    val listAdapter = ListAdapter(ArrayList())

    override val binding by viewBindingActivity(NvActivityCategoryBinding::inflate)

    override fun initView() {

        // Parsed here because findBinding reads categoryItem.name for the title.
        categoryItem = MyGson.gson.fromJson(CategoryItemJson, CategoryItem::class.java)


        findBinding()
        // Runs after findBinding, because weekKey indexes topWeekTabs, which bindTopTab fills.
        loadPageData()

    }

    private fun findBinding() = binding.apply {
        titleBarView.titleView.setText(categoryItem.name)

        recyclerview.setRecyclerviewDecorations(null)
        listAdapter.bindToRecyclerView(recyclerview)
        recyclerview.adapter = listAdapter

        // A pull already shows the refresh header, so the reload asks for no extra animation.
        smartRefreshLayout.setOnRefreshListener {
            pageIndex = 1
            loadPageData(pageIndex, showPullAnim = false)
        }
        smartRefreshLayout.setOnLoadMoreListener {

            // For example, with totalPage 3 and pageIndex 2, page 3 is appended without scrolling;
            // at pageIndex 3 nothing is requested and both indicators are closed.
            if (pageIndex < totalPage) {
                pageIndex++
                loadPageData(pageIndex, false, false, false)
            } else {
                binding.smartRefreshLayout.finishRefresh(500)
                binding.smartRefreshLayout.finishLoadMore()
            }
        }
        bindTopTab()
        bindSex()
    }

    private fun bindTopTab() {
        binding.run {
            // The tag, not the label, is what weekKey sends to the novel requests.
            topWeekTabs.add(SimpleTabEntity("最热", tag = "zuire"))
            topWeekTabs.add(SimpleTabEntity("最新", tag = "xinshu"))
            topWeekTabs.add(SimpleTabEntity("评分", tag = "tuijian"))
            topWeekTabs.add(SimpleTabEntity("完结", tag = "wanjie"))
            tabLayout.setTabData(topWeekTabs)
            tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    exOnTabSelect(position, tabLayout)
                    loadPageData()
                }

                override fun onTabReselect(position: Int) {
                }
            })
            // Selects the first tab without a tap; the post runs exOnTabSelect for it after the
            // queued view work, and initView starts the first load itself.
            tabLayout.currentTab = 0
            tabLayout.post {
                exOnTabSelect(0, tabLayout)
            }
        }
    }

    /**
     * Tag of the selected tab. It throws if read before topWeekTabs is filled.
     */
    private val weekKey get(): String = (topWeekTabs[binding.tabLayout.currentTab] as SimpleTabEntity).tag
    /**
     * Sent only with the novel category request: 1 when sexBoy is checked, otherwise 0.
     */
    private val sexKey get(): Int = if (binding.sexBoy.isChecked) 1 else 0


    private fun bindSex() {
        // Any change reloads page 1, replacing the list and scrolling to the top.
        binding.groupSex.setOnCheckedChangeListener { _, _ ->
            loadPageData()
        }
    }


    private fun loadPageData(
        page: Int = 1,
        replaceData: Boolean = true,
        scrollToTop: Boolean = true,
        showPullAnim: Boolean = true
    ) {
        // Assigning the page here means a tab or sex change resets paging to 1 before load-more
        // compares against totalPage.
        pageIndex = page
        if (showPullAnim){
            binding.smartRefreshLayout.autoRefreshAnimationOnly()
        }
        // A status of 1 uses the category ranking requests; every other status uses the tag
        // ranking requests.
        if (categoryItem.status == 1) {
            if (bookTYpe == App.AppBookType.NOVEL_BOOK.name) {
                // Callback style: the lambda receives the response and calls fillData directly.
                OkApi.category_rankList(
                    weekKey,
                    sexKey,
                    "all",
                    categoryItem.id.toString(),
                    page,
                    this
                ) {
                    totalPage = it.totalPage
                    val bookList = ConvertBookList().apply {
                        count = it.count
                        limit = it.limit
                        totalPage = it.totalPage
                        this.page = it.page
                        start = it.start
                        list = it.list.map { ConvertBook(it) }.toMutableList()
                    }

                    fillData(replaceData, bookList, scrollToTop)
                }

            } else {
                // The comic request is called on the IO dispatcher, and the result is moved to the
                // main thread before fillData touches views.
                lifecycleScope.launch(Dispatchers.IO) {
                    OkApi.comicBookSearchRankList(categoryItem.id, page).onSuccess {
                        totalPage = it.totalPage
                        val bookList = ConvertBookList().apply {
                            count = it.count
                            limit = it.limit
                            totalPage = it.totalPage
                            this.page = it.page
                            start = it.start
                            list = it.list.map { ConvertBook(it) }.toMutableList()
                        }

                        withContext(Dispatchers.Main) {
                            fillData(replaceData, bookList, scrollToTop)
                        }
                    }.onFailure {
                        LoggerUtil.out("ComicBookSearch-RankList 失敗了ＱＱ")
                    }
                }

            }

        } else {
            if (bookTYpe == App.AppBookType.NOVEL_BOOK.name) {
                // Unlike the category request, this one sends no sex value.
                OkApi.tagsRankList(categoryItem.id.toString(), weekKey, page, this) {
                    totalPage = it.totalPage
                    val bookList = ConvertBookList().apply {
                        count = it.count
                        limit = it.limit
                        totalPage = it.totalPage
                        this.page = it.page
                        start = it.start
                        list = it.list.map { ConvertBook(it) }.toMutableList()
                    }
                    fillData(replaceData, bookList, scrollToTop)
                }
            } else {
                lifecycleScope.launch(Dispatchers.IO) {
                    // Only the category id is sent to this request.
                    OkApi.comicBookSearchTagsRankList(categoryItem.id).onSuccess {
                        totalPage = it.totalPage
                        val bookList = ConvertBookList().apply {
                            count = it.count
                            limit = it.limit
                            totalPage = it.totalPage
                            this.page = it.page
                            start = it.start
                            list = it.list.map { ConvertBook(it) }.toMutableList()
                        }

                        withContext(Dispatchers.Main) {
                            fillData(replaceData, bookList, scrollToTop)
                        }
                    }.onFailure {
                        LoggerUtil.out("ComicBookSearch-TagsRankList 失敗了ＱＱ")
                    }
                }
            }

        }
    }

    /**
     * Shared end point of all four requests; replaceData and scrollToTop come unchanged from
     * loadPageData's arguments.
     */
    fun fillData(replaceData: Boolean, bookList: ConvertBookList, scrollToTop: Boolean) {
        binding.smartRefreshLayout.finishRefresh(500)
        binding.smartRefreshLayout.finishLoadMore()
        // Hides the progress bar once any result arrives.
        binding.progressBar2.visibility = View.INVISIBLE
        if (replaceData) {
            // The empty view is set only when replacing, so it can show when a fresh load returns
            // no books.
            listAdapter.setEmptyView(R.layout.nv_emptyview_style1)
            listAdapter.replaceData(bookList.list)
        } else listAdapter.addData(bookList.list)

        if (scrollToTop) {
            binding.recyclerview.scrollToPosition(0)
        }
    }


    /**
     * Each row inflates the style3 cell layout, and convert hands the book to its
     * BookItemViewStyle view with the holder.
     */
    inner class ListAdapter(list: List<ConvertBook>) : BaseQuickAdapter<ConvertBook, BaseViewHolder>(
        R.layout.nv_aditem_bookitemview_style3_cell, list
    ) {
        override fun convert(helper: BaseViewHolder, item: ConvertBook) {
            val view = helper.getView<BookItemViewStyle>(R.id.cell)
            view.bindData(item, helper = helper)
        }
    }


}
