/*
 * A drawer panel that lists the sources available for the current book, for either novels or
 * comics, and lets the user switch which source is used. initData fills the novel adapter from
 * OkApi.book_source. comicBookSource fetches comic sources on an IO coroutine and passes the
 * result to applyComicBookSource on the main thread. Both adapters highlight the row whose source
 * matches the status stored in SpBookStatusManager. A click writes the chosen source into book,
 * updates or inserts the stored status, reloads sources in the background, closes the drawer after
 * 500 ms and logs the choice. The hosting context must be a LifecycleOwner, because the code casts
 * it to one for coroutine scopes and API calls.
 */
package io.legado.app.xnovel.work.ui.widgets

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.util.Consumer
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import io.legado.app.R
import io.legado.app.ui.widget.recycler.VerticalDivider
import io.legado.app.utils.gone
import io.legado.app.utils.visible
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.resp.BookSourceItem
import io.legado.app.xnovel.work.api.resp.BookSourceModel
import io.legado.app.xnovel.work.api.resp.ComicBook
import io.legado.app.xnovel.work.api.resp.ComicBookSourceItem
import io.legado.app.xnovel.work.api.resp.EmptyBean
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.manager.SpBookStatusManager
import io.legado.app.xnovel.work.model.SpBookStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SourceSelectDrawerView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    lateinit var recyclerView: RecyclerView
    lateinit var loadingView: View

    lateinit var rootLayoutView: View

    var drawerLayout: DrawerLayout? = null
    private var listAdapter = SwitchSourceSiteAdapter(arrayListOf())
    /**
     * This is internal rather than private, so code elsewhere in the module can reach the comic
     * adapter.
     */
    internal var listComicAdapter = SwitchComicSourceSiteAdapter(arrayListOf())

    /**
     * initData replaces this. Comic clicks also write their source into this book object.
     */
    var book = NovelBook()
    var comic = ComicBook()

    init {
        LayoutInflater.from(context).inflate(R.layout.source_select_drawer_layout, this)

        recyclerView = findViewById(R.id.recyclerView)
        loadingView = findViewById(R.id.loading)
        rootLayoutView = findViewById(R.id.rootLayoutView)
        initView()
    }


    fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(VerticalDivider(context))
        // Binding both adapters to the same list lets each one handle its own clicks. listAdapter
        // is bound last.
        listComicAdapter.bindToRecyclerView(recyclerView)
        listAdapter.bindToRecyclerView(recyclerView)

        // Consume clicks so they don't fall through to the views behind the drawer
        rootLayoutView.setOnClickListener {

        }
        listAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as BookSourceItem
            book.source_id = item.source_id
            book.source_name = item.name
            book.chapter_list_url = item.chapter_list_url
            book.internal_book_id = item.internal_book_id

            // An existing record only has its source fields changed. A new record stores the whole
            // book as JSON along with the chosen source.
            if (SpBookStatusManager.checkBookStatus(book.id)) {
                //已有 更新
                SpBookStatusManager.update(book.id, book.source_id, book.source_name, book.internal_book_id)
            } else {
                //新增
                val bookJson = Gson().toJson(book)
                SpBookStatusManager.insert(
                    SpBookStatus(
                        bookJson,
                        book.source_id,
                        book.source_name,
                        book.internal_book_id
                    )
                )
            }

            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
                // This runs on IO after the status has been written, so the reload reads the new
                // choice without blocking the click.
                CompatUtil.loadBookSource()
            }
            // The drawer closes 500 ms after the click. If initData was given a null drawerLayout,
            // nothing closes.
            drawerLayout?.postDelayed({
                drawerLayout?.closeDrawers()
            }, 500)

            // The logging response is an EmptyBean and the callback ignores it.
            OkApi.bookSourceLog(book.id, item.source_id, context as LifecycleOwner) { _: EmptyBean -> }
        }


        // This mirrors the novel click handler, but the source is loaded with loadComicBookSource.
        listComicAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as ComicBookSourceItem
            book.source_id = item.source_id
            // toString() turns these into Strings. If the field is nullable, a null becomes the
            // literal text "null".
            book.source_name = item.name.toString()
            book.chapter_list_url = item.chapter_list_url.toString()
            book.internal_book_id = item.internal_book_id

            if (SpBookStatusManager.checkBookStatus(book.id)) {
                //已有 更新
                SpBookStatusManager.update(book.id, book.source_id, book.source_name, book.internal_book_id)
            } else {
                //新增
                val bookJson = Gson().toJson(book)
                SpBookStatusManager.insert(
                    SpBookStatus(
                        bookJson,
                        book.source_id,
                        book.source_name,
                        book.internal_book_id
                    )
                )
            }

            (context as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
                CompatUtil.loadComicBookSource()
            }
            drawerLayout?.postDelayed({
                drawerLayout?.closeDrawers()
            }, 500)

            OkApi.bookSourceLog(book.id, item.source_id, context as LifecycleOwner) { _: EmptyBean -> }
        }
    }

    /**
     * Each row reads the current stored status when it is bound. Call notifyDataSetChanged after a
     * switch to recolour the rows.
     */
    inner class SwitchSourceSiteAdapter(list: MutableList<BookSourceItem>) :
        BaseQuickAdapter<BookSourceItem, BaseViewHolder>(R.layout.nv_item_source_select, list) {
        override fun convert(helper: BaseViewHolder, item: BookSourceItem) {
            helper.setText(R.id.tv_name, item.name)
            // The row matching the stored source_id gets the highlight colour. All other rows get
            // the normal colour.
            val currBookStatus = SpBookStatusManager.getCurrentBookStatus(book.id)
            if (item.source_id == currBookStatus.source_id) {
                helper.setTextColor(R.id.tv_name, CompatUtil.getColor(R.color.color_3991F0))
            } else {
                helper.setTextColor(R.id.tv_name, CompatUtil.getColor(R.color.color_33383E))
            }

            // In this adapter library, setGone's second argument means "visible", so an empty
            // new_title hides its view.
            if (item.new_title.isEmpty())
                helper.setGone(R.id.tv_newtitle, false)
            else
                helper.setGone(R.id.tv_newtitle, true)

            // show_text is wrapped in parentheses and then parsed as HTML. For example, "12
            // chapters" is shown as "(12 chapters)".
            helper.getView<TextView>(R.id.tv_text).text = Html.fromHtml("(${item.show_text})")
            helper.getView<TextView>(R.id.tv_newtitle).text = Html.fromHtml(item.new_title)
        }
    }

    inner class SwitchComicSourceSiteAdapter(list: MutableList<ComicBookSourceItem>) :
        BaseQuickAdapter<ComicBookSourceItem, BaseViewHolder>(R.layout.nv_item_source_select, list) {
        override fun convert(helper: BaseViewHolder, item: ComicBookSourceItem) {

            helper.setText(R.id.tv_name, item.name)
            val currBookStatus = SpBookStatusManager.getCurrentBookStatus(book.id)
            if (item.source_id == currBookStatus.source_id) {
                helper.setTextColor(R.id.tv_name, CompatUtil.getColor(R.color.color_3991F0))
            } else {
                helper.setTextColor(R.id.tv_name, CompatUtil.getColor(R.color.color_33383E))
            }

            // This works the same as the novel row: the new-title view is shown only when
            // new_title is non-empty.
            if (item.new_title.isEmpty())
                helper.setGone(R.id.tv_newtitle, false)
            else
                helper.setGone(R.id.tv_newtitle, true)
            helper.getView<TextView>(R.id.tv_text).text = Html.fromHtml("(${item.show_text})")
            helper.getView<TextView>(R.id.tv_newtitle).text = Html.fromHtml(item.new_title)
        }
    }


    /**
     * The loading view stays visible until the book_source callback replaces the list. If that
     * callback never runs, the spinner remains.
     */
    fun initData(book: NovelBook, drawerLayout: DrawerLayout?) {
        this.book = book
        this.drawerLayout = drawerLayout
        loadingView.visible()
        recyclerView.adapter = listAdapter

        OkApi.book_source(book.id, context as LifecycleOwner, Consumer<BookSourceModel> {
            listAdapter.replaceData(it.list)
            loadingView.gone()
        })

    }


    /**
     * This reads book.id, so set book before calling it. Unlike initData, it hides the loading
     * view at once instead of showing it.
     */
    fun comicBookSource() {
        loadingView.gone()
        GlobalScope.launch(Dispatchers.IO) {
            val result = OkApi.comicBookSource(book.id)
            // The result is applied on the main thread because it updates this view.
            withContext(Dispatchers.Main) {
                result.applyComicBookSource(this@SourceSelectDrawerView)
            }
        }
    }
}
