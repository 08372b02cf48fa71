/*
 * Shows a novel's or comic's detail page. initView works out the book type from the extras and
 * then starts loadBook. loadBook fetches the book, fills the views, and binds the chapter,
 * latest-title, read and shelf buttons to handlers that share one ConvertBookInfo. It then loads
 * the first page of talks, and for comics it also loads the chapter list. Shelf membership is a
 * novel row in the novel shelf table or a comic shelf row. isJoinedBookShelf and addBookToShelf do
 * their database work on IO and return to the UI afterwards. The fields are public because the
 * button handlers and openBookTextChapters read them.
 */
package io.legado.app.xnovel.work.ui.activitys

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import io.legado.app.App
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.comic.ComicBookShelfEntity
import io.legado.app.data.utils.BookCaseUtils
import io.legado.app.databinding.NvActivityBookIntroduceBinding
import io.legado.app.utils.EntityExtensions
import io.legado.app.utils.clickWithTrigger
import io.legado.app.utils.msg
import io.legado.app.utils.toastOnUi
import io.legado.app.utils.viewbindingdelegate.viewBindingActivity
import io.legado.app.xnovel.core.CoreBaseActivity
import io.legado.app.xnovel.core.loader.glide.GlideImageLoader
import io.legado.app.xnovel.core.utils.ARouterUtil
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.bean.ConvertBookInfo
import io.legado.app.xnovel.work.dbtables.LocalNovelBook
import io.legado.app.xnovel.work.dbtables.TBNovelBookUtil
import io.legado.app.xnovel.work.utils.GotoUtil
import io.legado.app.xnovel.work.utils.MyGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 书籍详情(小说或漫画): 信息、加入书架、开始阅读、目录、书评预览.
 * Extras: "bookId" with "argumentBookType" (an App.AppBookType name) or with "origin_Book" (a ConvertBook).
 */
class BookIntroduceActivity : CoreBaseActivity<NvActivityBookIntroduceBinding>() {

    override val binding by viewBindingActivity(NvActivityBookIntroduceBinding::inflate)

    var bookId = 0
    var bookType = App.AppBookType.NOVEL_BOOK
    var convertBook: ConvertBook? = null
    val commentListAdapter = BookTalkAdapter()

    override fun initView() {
        bookId = intent.getIntExtra("bookId", 0)
        // A ConvertBook in origin_Book decides the type. Otherwise argumentBookType is required:
        // the !! throws when it is missing, and valueOf throws on an unknown name.
        bookType = (intent.getSerializableExtra("origin_Book") as ConvertBook?)?.getBookType()
            ?: App.AppBookType.valueOf(intent.getStringExtra("argumentBookType")!!)
        with(binding.nvIntroduceChapterwithcomment) {
            rvComment.layoutManager = LinearLayoutManager(this@BookIntroduceActivity)
            commentListAdapter.bindToRecyclerView(rvComment)
            commentListAdapter.setEmptyView(R.layout.nv_emptyview_style1)
            // The footer is added once here, while rows come later from loadCommentsList.
            commentListAdapter.addFooterView(
                layoutInflater.inflate(R.layout.nv_item_book_talk_footer, rvComment, false)
            )
        }
        // loadBook runs in lifecycleScope, so it is cancelled if the activity is destroyed while
        // waiting.
        lifecycleScope.launch { loadBook() }
    }

    private suspend fun loadBook() {
        // Both book kinds are wrapped in ConvertBook so that everything below reads them the same
        // way.
        val result = if (bookType == App.AppBookType.NOVEL_BOOK) {
            OkApi.book_info(bookId).map { ConvertBook(it.book) }
        } else {
            OkApi.comicBookInfo(bookId).map { ConvertBook(it.book) }
        }
        // On failure, only a toast appears. The views stay empty, no button gets a handler, and
        // convertBook stays null.
        val book = result.getOrElse {
            toastOnUi(it.msg)
            return
        }
        convertBook = book
        val info = ConvertBookInfo(book)
        with(binding) {
            GlideImageLoader.load(book.getIcon(), ivCover, bookType == App.AppBookType.COMIC_BOOK)
            tvName.text = book.getName()
            tvAuthor.text = book.getBookAuthor()
            tvCategory.text = book.getBookCategory()
            // Novel stars are tenths, so a star value of 87 shows "8.7"; comics show their own
            // score text.
            tvScore.text = if (bookType == App.AppBookType.NOVEL_BOOK) {
                (book.getBookStar().toFloat() / 10).toString()
            } else {
                book.getOriginScore()
            }
            tvIntro.text = book.getBookDescription()
            nvIntroduceChapterwithcomment.tvNewTitle.text = book.getNewTitle()
            nvIntroduceChapterwithcomment.rlChapter.clickWithTrigger(action = ChapterListOpener(this@BookIntroduceActivity, info))
            nvIntroduceChapterwithcomment.tvNewTitle.clickWithTrigger(action = BookTextClickHandler(this@BookIntroduceActivity, info))
            nvIntroduceBottommenu.menuRead.clickWithTrigger(action = ReadButtonHandler(this@BookIntroduceActivity, info))
            // This toggles membership. Removing a comic deletes only its shelf row, and its info
            // row stays.
            nvIntroduceBottommenu.menuJoin.clickWithTrigger {
                lifecycleScope.launch {
                    if (isJoinedBookShelf(book)) {
                        withContext(Dispatchers.IO) {
                            if (bookType == App.AppBookType.NOVEL_BOOK) {
                                appDb.localNovelBookDao.delete(bookId)
                            } else {
                                appDb.comicBookShelfDao.deleteById(bookId)
                            }
                        }
                        // Only the removal path refreshes here; addBookToShelf refreshes the
                        // button itself.
                        refreshJoinButton()
                    } else {
                        addBookToShelf(info)
                    }
                }
            }
        }
        // Sets the button's first state to match whether the book is on the shelf now.
        refreshJoinButton()
        OkApi.bookTalkList(bookId, bookType == App.AppBookType.NOVEL_BOOK, 1).onSuccess { loadCommentsList(it) }
        // For comics only, the chapter list is fetched on IO and passed to saveToChapterIdDB.
        if (bookType == App.AppBookType.COMIC_BOOK) {
            withContext(Dispatchers.IO) {
                OkApi.comicBookChapterList(bookId).onSuccess { saveToChapterIdDB(it) }
            }
        }
    }

    suspend fun isJoinedBookShelf(book: ConvertBook): Boolean = withContext(Dispatchers.IO) {
        if (book.getBookType() == App.AppBookType.NOVEL_BOOK) {
            TBNovelBookUtil.findItem(book.getId()) != null
        } else {
            BookCaseUtils.getComicBookShelfById(book.getId()) != null
        }
    }

    /** Joins the shelf; from the read button ([read]) it then opens the reader at the book. */
    suspend fun addBookToShelf(info: ConvertBookInfo, read: Boolean = false) {
        val book = info.book!!
        withContext(Dispatchers.IO) {
            if (book.getBookType() == App.AppBookType.NOVEL_BOOK) {
                // A new novel row keeps the defaults of group 0 and the current time, with the
                // novel stored as JSON.
                TBNovelBookUtil.add(LocalNovelBook(book.getId(), book_json = MyGson.gson.toJson(book.getNovelBook())))
            } else {
                // A comic needs both a shelf row and an info row, because the comic shelf joins
                // the two and drops shelf rows that have no info.
                BookCaseUtils.addComicBookShelf(ComicBookShelfEntity(book.getId()))
                BookCaseUtils.addComicBookInfo(EntityExtensions.comicBookToComicBookInfoEntity(book.getComicBook()))
            }
        }
        // The button is refreshed on Main because it touches views.
        withContext(Dispatchers.Main) { refreshJoinButton() }
        // The reader opens only after the shelf write has finished.
        if (read) GotoUtil.startPureReadBookActivity(book.getNovelBook(), -1, -1)
    }

    /**
     * The extras match what BookCommentActivity reads: the id, and the type as its enum name.
     */
    fun gotoBookCommentActivity() {
        val bundle = Bundle()
        bundle.putInt("bookId", bookId)
        bundle.putString("bookType", bookType.name)
        ARouterUtil.startActivity("/activity/BookCommentActivity", bundle)
    }
}

/**
 * 点击最新章节: 打开该书的目录(小说 ChapterListActivity, 漫画 ComicBookChapterListActivity)
 */
fun openBookTextChapters(activity: BookIntroduceActivity, info: ConvertBookInfo) {
    // The whole ConvertBook goes under "convertBook", and activity.bookType picks which of the two
    // chapter screens opens.
    val bundle = Bundle()
    bundle.putSerializable("convertBook", info.book)
    ARouterUtil.startActivity(
        if (activity.bookType == App.AppBookType.NOVEL_BOOK) "/activity/ChapterListActivity"
        else "/activity/ComicBookChapterListActivity",
        bundle
    )
}
