/*
 * A shelf list shared by novels and comics. Subclasses supply the book type, data source, views
 * and per-type actions; this class drives loading, edit mode and book actions. A load runs on IO:
 * it checks for updates, reads data.loadList, then hands the rows to the adapter on the main
 * thread. Pinning, moving and group edits go through change, which writes on IO and then runs
 * refreshAfterChange. In edit mode the selected book ids live in a set that the adapter reads when
 * binding rows. A group header row opens SjGroupEditDialog and records which group that dialog
 * applies to.
 */
package io.legado.app.xnovel.work.ui.fragments.sj

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import io.legado.app.App
import io.legado.app.R
import io.legado.app.data.entities.group.GroupBookEntity
import io.legado.app.data.utils.BookCaseUtils
import io.legado.app.xnovel.core.CoreBaseFragment
import io.legado.app.xnovel.core.adapter.BaseMultiDelegateQuickAdapter
import io.legado.app.xnovel.core.loader.glide.GlideImageLoader
import io.legado.app.xnovel.core.utils.ARouterUtil
import io.legado.app.xnovel.work.api.resp.SJBeanDefault
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.bean.SjFilterMode
import io.legado.app.xnovel.work.manager.SjShelfData
import io.legado.app.xnovel.work.manager.SjSyncManager
import io.legado.app.xnovel.work.manager.newSjGroup
import io.legado.app.xnovel.work.ui.dialogs.BookSettingDialog
import io.legado.app.xnovel.work.ui.dialogs.BookSettingEvent
import io.legado.app.xnovel.work.ui.dialogs.DialogUtils
import io.legado.app.xnovel.work.ui.dialogs.sj.SjGroupEditDialog
import io.legado.app.xnovel.work.ui.dialogs.sj.SjMenuEvent
import io.legado.app.xnovel.work.utils.GotoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 书架列表 (小说 | 漫画): rows with cover, name, latest chapter, update / pin flags and download progress,
 * group header rows, edit mode (select and delete), the BookSettingDialog actions and the groups.
 */
abstract class SjBaseFragment<B : ViewBinding> : CoreBaseFragment<B>(), BookSettingDialog.CallBack,
    SjGroupEditDialog.CallBack {

    /**
     * Chooses between the comic and novel paths: update check, auto upload, group type code and
     * chapter list route.
     */
    abstract val bookType: App.AppBookType
    /**
     * Supplies the row list, and every shelf change is written through it.
     */
    abstract val data: SjShelfData
    abstract val recyclerView: RecyclerView?
    abstract val deleteView: View?

    val adapter = SjAdapter()
    /**
     * Ids of the books marked in edit mode; cleared each time edit mode turns on or off, so a
     * selection never carries over.
     */
    private val selected = mutableSetOf<Int>()
    private var editMode = false
    /**
     * The group row tapped last; the rename and delete callbacks act on it and do nothing while it
     * is null.
     */
    private var editGroup: SJBeanDefault? = null

    private val isComic get() = bookType == App.AppBookType.COMIC_BOOK

    /**
     * Wraps a row's novel or comic payload so shared code reads id, name and cover the same way.
     */
    abstract fun convertOf(bean: SJBeanDefault): ConvertBook

    abstract fun onBookClick(bean: SJBeanDefault)

    /** 更多，换源: the book's source drawer. */
    abstract fun onSourceSelect(bean: SJBeanDefault)

    /**
     * Always called from an IO coroutine; both subclasses refresh the list after their delete.
     */
    abstract suspend fun deleteBook(bean: SJBeanDefault)

    /** DOWNLOAD and CLEAR, which differ between novels and comics. */
    abstract fun onBookAction(event: BookSettingEvent, bean: SJBeanDefault)

    /**
     * Tells the host that edit mode ended because selected books were deleted.
     */
    abstract fun onEditComplete()

    override fun initView() {
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(context)
            // The adapter is bound once here; later loads only replace its data.
            adapter.bindToRecyclerView(it)
        }
        deleteView?.setOnClickListener { deleteSelected() }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made in other screens show up.
        loadData()
    }

    /** Checks the shelf's books for updates (a failed request leaves its book as it was), then shows the rows. */
    fun loadData() {
        lifecycleScope.launch(Dispatchers.IO) {
            // The update sync is given this IO coroutine's scope.
            if (isComic) SjSyncManager.syncUpdateComics(this) else SjSyncManager.syncUpdateNovels(this)
            val list = data.loadList()
            // The adapter is only touched back on the main thread.
            withContext(Dispatchers.Main) { showList(list) }
        }
    }

    /**
     * Open so the comic shelf can start its per-row tracking after each list swap.
     */
    open fun showList(list: List<SJBeanDefault>) = adapter.replaceData(list)

    /**
     * Must be called from a coroutine. It reloads the rows, shows them on the main thread, then
     * starts the automatic upload for this book type.
     */
    suspend fun refreshAdapterAndSyncUpload() {
        val list = data.loadList()
        withContext(Dispatchers.Main) { showList(list) }
        if (isComic) SjSyncManager.syncUploadComicAuto() else SjSyncManager.syncUploadNovelAuto()
    }

    /**
     * The default response to a shelf change; the comic shelf overrides it.
     */
    open suspend fun refreshAfterChange() = refreshAdapterAndSyncUpload()

    private fun change(block: () -> Unit) {
        lifecycleScope.launch(Dispatchers.IO) {
            // block runs on IO before the refresh, so the reload sees its write.
            block()
            refreshAfterChange()
        }
    }

    fun onSjFilterSelect(mode: SjFilterMode) {
        // The mode is stored on the shared data object, so later loads keep using it.
        data.sjFilterMode = mode
        loadData()
    }

    fun onSjMenuEventClick(event: SjMenuEvent) {
        // Only EDIT is handled here; upload and download picks have no effect in this method.
        if (event == SjMenuEvent.EDIT) setEditMode(true)
    }

    fun onSjEditComplete() = setEditMode(false)

    private fun setEditMode(on: Boolean) {
        editMode = on
        selected.clear()
        deleteView?.isVisible = on
        // A full rebind is needed because every book row shows or hides its select marker.
        adapter.notifyDataSetChanged()
    }

    private fun deleteSelected() {
        // Only book rows (itemType 0) whose id is selected are taken, never group headers. The
        // list is built before setEditMode, because that call clears the selection.
        val beans = adapter.data.filter { it.itemType == 0 && convertOf(it).getId() in selected }
        setEditMode(false)
        onEditComplete()
        // The deletes run one after another on a single IO coroutine.
        lifecycleScope.launch(Dispatchers.IO) { beans.forEach { deleteBook(it) } }
    }

    protected fun showBookSetting(bean: SJBeanDefault) {
        // If a settings dialog is already showing, a second one is not opened, for example after a
        // double long press.
        if (childFragmentManager.findFragmentByTag(BookSettingDialog::class.simpleName) != null) return
        val dialog = BookSettingDialog(isComic)
        // The row is passed to the dialog as JSON under the simple name of SJBeanDefault.
        dialog.arguments = Bundle().apply { putString(SJBeanDefault::class.simpleName, Gson().toJson(bean)) }
        dialog.show(childFragmentManager, BookSettingDialog::class.simpleName)
    }

    override fun onBookSettingClick(event: BookSettingEvent, bean: SJBeanDefault) {
        val book = convertOf(bean)
        val bundle = Bundle()
        when (event) {
            BookSettingEvent.INFO -> GotoUtil.startBookIntroduceActivity(book.getId(), bookType.name)
            // Flips the pin: a pinned book becomes unpinned and an unpinned one becomes pinned.
            BookSettingEvent.TOP -> change { data.setTop(book.getId(), !bean.is_top) }
            BookSettingEvent.DIR -> {
                bundle.putSerializable("convertBook", book)
                // Comics and novels use separate chapter list routes; both are given the converted
                // book.
                ARouterUtil.startActivity(if (isComic) "/activity/ComicBookChapterListActivity" else "/activity/ChapterListActivity", bundle)
            }
            BookSettingEvent.COMMENT -> {
                bundle.putInt("bookId", book.getId())
                bundle.putString("bookType", bookType.name)
                ARouterUtil.startActivity("/activity/BookCommentActivity", bundle)
            }
            BookSettingEvent.SHARE -> DialogUtils.showShareDialog(childFragmentManager, book, null)
            // Runs the type's delete on IO with no confirmation step.
            BookSettingEvent.DELETE -> lifecycleScope.launch(Dispatchers.IO) { deleteBook(bean) }
            BookSettingEvent.MOVE -> showMoveDialog(book.getId())
            else -> onBookAction(event, bean)
        }
    }

    private fun showMoveDialog(bookId: Int) {
        // The group type code is 1 for comics and 0 for novels; it is used both to list groups and
        // to create one.
        val type = if (isComic) 1 else 0
        val groups = BookCaseUtils.getAllGroupBook(type)
        // The two extra entries go after the groups, so index groups.size means no group and the
        // last index means a new group. For example, with 2 groups, 0 and 1 pick a group, 2
        // removes the grouping and 3 asks for a name.
        val names = groups.map { it.groupName } + "不分组" + "新建分组"
        AlertDialog.Builder(requireContext()).setTitle("移动到分组").setItems(names.toTypedArray()) { _, which ->
            val move = { group: GroupBookEntity? -> change { data.moveToGroup(bookId, group) } }
            // A new group is created only after a non-empty name is entered, and the book is then
            // moved into it.
            when (which) {
                in groups.indices -> move(groups[which])
                groups.size -> move(null)
                else -> inputText("新建分组", "") { move(newSjGroup(type, it)) }
            }
        }.show()
    }

    private fun inputText(title: String, text: String, done: (String) -> Unit) {
        val edit = EditText(requireContext()).apply { setText(text) }
        // done runs only for trimmed, non-empty text; empty input closes the dialog with no
        // effect.
        AlertDialog.Builder(requireContext()).setTitle(title).setView(edit).setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> edit.text.toString().trim().takeIf { it.isNotEmpty() }?.let(done) }
            .show()
    }

    override fun onGroupRename() {
        val group = editGroup ?: return
        // The rename goes through change, so the list reloads afterwards.
        inputText("重命名分组", group.group_name) { change { data.renameGroup(group.group_id, it) } }
    }

    override fun onGroupDelete() {
        val group = editGroup ?: return
        change { data.deleteGroup(group.group_id) }
    }

    /**
     * Type 0 rows are books and type 1 rows are group headers, chosen by SJBeanDefault.itemType.
     */
    inner class SjAdapter : BaseMultiDelegateQuickAdapter<SJBeanDefault>(null) {
        init {
            addItemType(0, R.layout.nv_item_sj_book)
            addItemType(1, R.layout.nv_item_sj_group)
        }

        override fun convert(helper: BaseViewHolder, item: SJBeanDefault) {
            // A group row sets only its name and click handler, then returns before any book
            // binding.
            if (item.itemType == 1) {
                helper.setText(R.id.tv_group_name, item.group_name)
                helper.itemView.setOnClickListener {
                    // Recorded so the rename and delete callbacks know which group the dialog was
                    // opened for.
                    editGroup = item
                    SjGroupEditDialog().show(childFragmentManager, SjGroupEditDialog::class.simpleName)
                }
                return
            }
            val book = convertOf(item)
            GlideImageLoader.load(book.getIcon(), helper.getView<ImageView>(R.id.iv_cover), isComic)
            helper.setText(R.id.tv_name, book.getName())
            helper.setText(R.id.tv_chapter, book.getNewTitle())
            // The update label shows only when the book is marked as having a new chapter.
            helper.setGone(R.id.tv_update, book.getLocalIsUpdateChapter())
            helper.setGone(R.id.tv_top, item.is_top)
            // Shown only while a download runs: 0 is none, 100 is done or cleared.
            helper.setGone(R.id.tv_progress, item.comicProgress in 1..99)
            // The text is set even while the label is hidden; for example, 42 shows 下载中 42% and
            // makes the label visible.
            helper.setText(R.id.tv_progress, "下载中 ${item.comicProgress}%")
            helper.setGone(R.id.tv_select, editMode)
            helper.setText(R.id.tv_select, if (book.getId() in selected) "已选" else "未选")
            helper.itemView.setOnClickListener {
                if (!editMode) onBookClick(item)
                else {
                    // remove returns false when the id was not there, so each tap toggles the book
                    // in or out of the selection.
                    if (!selected.remove(book.getId())) selected.add(book.getId())
                    // Only this row is rebound, to refresh its marker.
                    notifyItemChanged(helper.bindingAdapterPosition)
                }
            }
            // Returning true consumes the long press, so no click follows it.
            helper.itemView.setOnLongClickListener { showBookSetting(item); true }
            helper.getView<View>(R.id.tv_more).setOnClickListener { onSourceSelect(item) }
        }
    }
}
