/*
 * Shows a book's chapter list and opens the reader at a tapped chapter. initView reads the
 * ConvertBook from the intent and seeds source_id. onResume then picks where chapters come from:
 * the local database for local files, otherwise the main API, or for other sources a page scraped
 * from chapter_list_url after OkApi.book_source supplies that source's name, internal id and URL.
 * Network failures fall back to the database copy. bookId doubles as a first-run marker, so later
 * resumes reload only when the stored status reports a different source_id, and tapping a chapter
 * writes the current source back to the book and SpBookStatusManager before navigating.
 */
package io.legado.app.xnovel.work.ui.activitys

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.util.Consumer
import com.blankj.utilcode.util.ThreadUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.databinding.NvActivityChapterlistBinding
import io.legado.app.ui.widget.recycler.UpLinearLayoutManager
import io.legado.app.utils.invisible
import io.legado.app.utils.visible
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.CoreBaseActivity
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.resp.BookSourceModel
import io.legado.app.xnovel.work.api.resp.ChapterItem
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.manager.LoadManager
import io.legado.app.xnovel.work.manager.SpBookStatusManager
import io.legado.app.xnovel.work.model.SpBookStatus
import io.legado.app.xnovel.work.utils.GotoUtil
import io.legado.app.xnovel.work.utils.JsoupUtil

class ChapterListActivity : CoreBaseActivity<NvActivityChapterlistBinding>() {

    override val binding by lazy { NvActivityChapterlistBinding.inflate(this.layoutInflater) }

    /**
     * Starts empty; the success callbacks in loadNetChapter replace its whole data set.
     */
    var listAdapter = ListAdapter(arrayListOf())

    /**
     * Set in initView from the "convertBook" intent extra; while it is null, onResume, loadDbData
     * and item clicks do nothing.
     */
    var convertBook: ConvertBook? = null

    /**
     * 1 means the next menu tap jumps to the last chapter and shows the up icon; 0 means it jumps
     * to the top and shows the down icon.
     */
    private var switchImg = 1
    /**
     * Stays 0 until the first onResume of a network book, so 0 marks first-time setup; it is also
     * the main-API id whenever internal_book_id is not positive.
     */
    private var bookId = 0
    private var source_id = 0
    private var source_name = ""
    //如果为0需要继续使用bookId
    private var internal_book_id = 0

    /**
     * An empty string means there is no scrape URL, so loadNetChapter cannot scrape a non-main
     * source.
     */
    private var chapter_list_url = ""

    override fun onResume() {
        super.onResume()
        convertBook?.let {
            if (it.getIsLocalFile()) {
                loadDbData()
            } else {
                //单个书籍界面初始化状态赋值
                if (bookId == 0) {//获取默认source_id
                    bookId = it.getId()//用于请求网络章节列表
                    internal_book_id = 0
                    chapter_list_url = ""
                    // A stored status overrides the source_id that initView took from the book,
                    // and also supplies its internal id.
                    if (SpBookStatusManager.checkBookStatus(it.getId())) {
                        val spBookStatus = SpBookStatusManager.getCurrentBookStatus(it.getId())
                        source_id = spBookStatus.source_id
                        internal_book_id = spBookStatus.internal_book_id
                    }

                    if (source_id != LoadManager.MAIN_SOURCE) {
                        // For a non-main source, the name, internal id and chapter list URL come
                        // from the list item whose source_id matches. If no item matches, they
                        // keep their stored or reset values.
                        OkApi.book_source(it.getId(), owner, Consumer<BookSourceModel> { sources ->
                            for (item in sources.list) {
                                if (source_id == item.source_id) {
                                    source_name = item.name
                                    internal_book_id = item.internal_book_id
                                    chapter_list_url = item.chapter_list_url
                                }
                            }
                            //需要监听到source_id和source_name才能继续
                            loadNetChapter()
                        })
                    } else {
                        loadNetChapter()
                    }
                } else {
                    //监听SpBook回传回来的source_id变化
                    val spBookStatus = SpBookStatusManager.getCurrentBookStatus(it.getId())
                    // Only a changed stored source triggers a reload; resuming with the same
                    // source_id keeps the list already shown.
                    if (source_id != spBookStatus.source_id) {
                        internal_book_id = 0
                        chapter_list_url = ""
                        source_id = spBookStatus.source_id
                        internal_book_id = spBookStatus.internal_book_id
                        if (source_id == LoadManager.MAIN_SOURCE) {
                            // The main source reloads by the book's own id, though a positive
                            // stored internal_book_id still takes precedence in loadNetChapter.
                            bookId = it.getId()
                            loadNetChapter()
                        } else {
                            // Same lookup as the first-run branch: the matching item fills name,
                            // internal id and URL before the reload.
                            OkApi.book_source(it.getId(), owner, Consumer<BookSourceModel> { sources ->
                                for (item in sources.list) {
                                    if (source_id == item.source_id) {
                                        source_name = item.name
                                        internal_book_id = item.internal_book_id
                                        chapter_list_url = item.chapter_list_url
                                    }
                                }
                                loadNetChapter()
                            })
                        }
                    }
                }
            }
        }


    }


    override fun initView() {
        // Read first so that the title and the source_id seed below can use it.
        convertBook = intent.getSerializableExtra("convertBook") as ConvertBook?
        binding.recyclerview.layoutManager = UpLinearLayoutManager(this)
        binding.recyclerview.adapter = listAdapter

        binding.titleBarView.titleView.text = convertBook?.getName() ?: ""
        binding.titleBarView.rightMenu.visible()
        binding.titleBarView.rightMenu.setImageResource(R.mipmap.novel_menu_down)
        binding.titleBarView.rightMenu.setOnClickListener {
            if (switchImg == 1) { //底部
                binding.recyclerview.scrollToPosition(listAdapter.data.size - 1)

                switchImg = 0
                binding.titleBarView.rightMenu.setImageResource(R.mipmap.novel_menu_up)
            } else {
                binding.recyclerview.scrollToPosition(0)

                switchImg = 1
                binding.titleBarView.rightMenu.setImageResource(R.mipmap.novel_menu_down)
            }
        }
        // itemType 0 is an ordinary chapter; taps on any other type are ignored.
        listAdapter.setOnItemClickListener { adapter, view, position ->
            val item: ChapterItem = listAdapter.data.get(position)
            //跳转
            if (item.itemType == 0) {//普通章节
                convertBook?.let {
                    // Copies the screen's current source choice onto the book before it is saved
                    // and passed on.
                    it.setSourceId(source_id)
                    it.setBookSourceName(source_name)
                    it.setChapterListUrl(chapter_list_url)
                    it.setInternalBookId(internal_book_id)

                    // The first tap stores the whole book as JSON plus its source fields; later
                    // taps update only the source fields, keyed by book id.
                    if (!SpBookStatusManager.checkBookStatus(it.getId())) {
                        val json: String = Gson().toJson(it)
                        val bookStatus = SpBookStatus(json, source_id, source_name, internal_book_id)
                        SpBookStatusManager.insert(bookStatus)
                    } else {
                        SpBookStatusManager.update(it.getId(), source_id, source_name, internal_book_id)
                    }

                    // The reader receives the chapter's id and its position in this list.
                    convertBook?.let { book -> GotoUtil.startPureReadBookActivity(book.getNovelBook(), item.id, position) }
                }

            }
        }

        // Seeds source_id from the book; onResume keeps it unless SpBookStatusManager holds a
        // stored status for this book.
        convertBook?.let {
            this.source_id = it.getSourceId()
        }

    }

    private fun loadDbData() {
        convertBook?.let { book ->
            binding.recyclerview.invisible()
            binding.loadingProgress.visibility = View.VISIBLE
            // For network books the database key is the book id as a string, e.g. id 42 becomes
            // "42".
            var url = if (book.getIsLocalFile()) {
                book.getLocalFileUrl()
            } else {
                book.getId().toString()
            }
            //本地数据库中有该书时才读取章节
            if (appDb.bookDao.getBook(url) != null) {
                ThreadUtils.executeByIo(LoadDbDataTask(url, this@ChapterListActivity))
            } else {
                binding.loadingProgress.visibility = View.GONE
                CompatUtil.showToastNative("无法取得章节列表")
            }
        }
    }

    /*
* 网络请求章节
* */
    private fun loadNetChapter() {
        binding.recyclerview.invisible()
        binding.loadingProgress.visibility = View.VISIBLE

        //1.外部抓取
        if (source_id != LoadManager.MAIN_SOURCE && internal_book_id <= 0) {
            if (!chapter_list_url.equals("")) {
                JsoupUtil.jsoupChapterList(
                    chapter_list_url, source_id, {//成功
                        binding.recyclerview.visible()
                        binding.loadingProgress.visibility = View.GONE
                        listAdapter.replaceData(it)
                    }, {//失败
                        loadDbData()
                    })
            } else {
                CompatUtil.showToastNative("无法取得外部章节列表")
            }
        } else {
            //2.主api抓取
            val bookId = if (internal_book_id > 0) internal_book_id else this.bookId
            // Failure falls back to the database copy, the same as the scrape path.
            OkApi.book_chapterList(bookId, owner, success = { chapterList ->
                binding.recyclerview.visible()
                binding.loadingProgress.visibility = View.GONE
                listAdapter.replaceData(chapterList.convertList())
            }, failure = {
                loadDbData()
            })
        }
    }

    inner class ListAdapter(list: MutableList<ChapterItem>) :
        BaseQuickAdapter<ChapterItem, BaseViewHolder>(R.layout.nv_aditem_chapterlist_child, list) {
        override fun convert(helper: BaseViewHolder, item: ChapterItem) {
            val view = helper.getView<AppCompatTextView>(R.id.textview)
            // itemType 1 rows get a dark background with grey text; every other type is white with
            // dark text.
            if (item.itemType == 1) {
                view.setBackgroundColor(CompatUtil.getColor(R.color.color_33383E))
                view.setTextColor(CompatUtil.getColor(R.color.color_9DA3AC))
            } else {
                view.setBackgroundColor(CompatUtil.getColor(R.color.white))
                view.setTextColor(CompatUtil.getColor(R.color.color_33383E))
            }
            view.text = item.name
        }

    }


}
