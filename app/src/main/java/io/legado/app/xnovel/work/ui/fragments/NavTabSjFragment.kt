/*
 * Hosts SjNovelFragment and SjComicFragment in one container and shows one at a time, following
 * the DichotomySwitch, which tracks App.appBookType. Toolbar taps open the filter, menu and cloud
 * dialogs, which call back through their CallBack interfaces. Filter events and most menu events
 * are passed on to the child that App.appBookTypeIsNovel() selects. Edit mode exists only as
 * tvSjComplete being visible: the EDIT menu event turns it on, and back, the completion button, a
 * tab switch or a child's edit-complete callback turn it off.
 */
package io.legado.app.xnovel.work.ui.fragments

import android.os.Bundle

import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope

import com.jeremyliao.liveeventbus.LiveEventBus

import io.legado.app.App
import io.legado.app.R
import io.legado.app.databinding.NvFragmentNavtabSjBinding
import io.legado.app.ui.widget.font.FakeBoldSpan
import io.legado.app.utils.clickWithTrigger
import io.legado.app.utils.gone
import io.legado.app.utils.observeEvent
import io.legado.app.utils.visible
import io.legado.app.xnovel.CompatUtil
import io.legado.app.xnovel.core.CoreBaseFragment
import io.legado.app.xnovel.work.api.OkApi
import io.legado.app.xnovel.work.api.resp.ComicBook
import io.legado.app.xnovel.work.api.resp.NovelBook
import io.legado.app.xnovel.work.api.resp.RespQianDaoState
import io.legado.app.xnovel.work.api.resp.RespUser
import io.legado.app.xnovel.work.bean.SjFilterMode
import io.legado.app.xnovel.work.manager.SjComicDataManager
import io.legado.app.xnovel.work.manager.SjNovelDataManager
import io.legado.app.xnovel.work.manager.UserCenterManager
import io.legado.app.xnovel.work.ui.dialogs.WaitDialog
import io.legado.app.xnovel.work.ui.dialogs.sj.SjCloudDialog
import io.legado.app.xnovel.work.ui.dialogs.sj.SjFilterDialog
import io.legado.app.xnovel.work.ui.dialogs.sj.SjMenuDialog
import io.legado.app.xnovel.work.ui.dialogs.sj.SjMenuEvent
import io.legado.app.xnovel.work.ui.fragments.sj.SjComicFragment
import io.legado.app.xnovel.work.ui.fragments.sj.SjNovelFragment
import io.legado.app.xnovel.work.ui.widgets.DichotomySwitch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 导航-书架
 */
class NavTabSjFragment : CoreBaseFragment<NvFragmentNavtabSjBinding>(), UserCenterManager.IUserChangeListener,
  SjFilterDialog.CallBack, SjMenuDialog.CallBack, SjCloudDialog.CallBack,
  SjNovelFragment.CallBack, SjComicFragment.CallBack
{
  // Both are lateinit and assigned only in initView; onChange, filter, menu, download and
  // edit-reset paths all dereference them, so they rely on initView having run.
  private lateinit var sjNovelFragment: SjNovelFragment
  private lateinit var sjComicFragment: SjComicFragment

  // Holds the last sign_status from task_signInfo and starts at -1. Only 1 counts as signed here;
  // any other value, the initial -1 included, lets a tap on tvQiandao post 2 to MAIN_TAB_SWITCH.
  private var qianDaoStatus = -1

  override fun initBinding(): NvFragmentNavtabSjBinding
  {
    return NvFragmentNavtabSjBinding.inflate(layoutInflater)
  }

  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)
    // Paired with the removal in onDestroy, so the shared listeners list holds this fragment
    // exactly from creation to destruction, not just while its view exists.
    UserCenterManager.listeners.add(this@NavTabSjFragment)
  }

  override fun onDestroy()
  {
    super.onDestroy()
    UserCenterManager.listeners.remove(this@NavTabSjFragment)
  }

  // Returns true only when it consumed back by closing the open start drawer; false, also when
  // binding is null, leaves the press to the caller.
  fun onBackPressed(): Boolean
  {
    binding?.dlSj?.run {
      if (isDrawerOpen(GravityCompat.START))
      {
        closeDrawer(GravityCompat.START)
        return true
      }
    }
    return false
  }

  // A visible tvSjComplete is the only marker of edit mode, so back first leaves edit mode and
  // consumes the press; otherwise the base class decides.
  override fun interceptBackPressed(): Boolean
  {
    binding?.tvSjComplete?.run {
      if (this.isVisible)
      {
        setSjNormalState()
        return true
      }
    }

    return super.interceptBackPressed()
  }

  override fun initView()
  {
    initEventObserver()

    setOnClickListener()

    // 设置签到状态
    setQiandaoStatus()

    // [内置 Fragment] 小说书架、漫画书架
    sjNovelFragment = SjNovelFragment()
    sjComicFragment = SjComicFragment()
    // Both children go into the same fl_sj container and stay added; switchFragment only toggles
    // show/hide, so each keeps its own state across tab changes. commitAllowingStateLoss lets the
    // transaction run even after state was saved.
    childFragmentManager
      .beginTransaction()
      .add(R.id.fl_sj, sjNovelFragment)
      .add(R.id.fl_sj, sjComicFragment)
      .commitAllowingStateLoss()

    binding?.run {
      // Locked closed so the user cannot swipe the drawer open; the source-select callbacks unlock
      // it before opening it in code.
      dlSj.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED) // 设置 drawer 不可响应用户操作

      dsSj.setDichotomySwitchListener(object : DichotomySwitch.DichotomySwitchListener
      {
        override fun dichotomySwitchListener(selected: DichotomySwitch.Selected)
        {
          switchFragment(selected)
        }
      })

      // The initial selection comes from App.appBookType, and switchFragment is then called
      // directly with the switch's selection so the shown child matches the switch from the start.
      dsSj.setSelected(App.appBookType)
      switchFragment(dsSj.getSelected())
    }
  }

  // All three observers ignore their payload: the type event re-reads App.appBookType, and both
  // sign events simply refetch status through setQiandaoStatus.
  private fun initEventObserver()
  {
    // 小说 | 漫画切换
    observeEvent<App.AppBookType>("CHANGE_APP_BOOK_TYPE") { binding?.dsSj?.setSelected(App.appBookType) }

    // 签到后刷新 书架签到提示
    observeEvent<Boolean>("SIGN_SUCCESS_REFRESH_SJ_HEADER") { setQiandaoStatus() }

    // 签到后刷新 书架tab
    observeEvent<Boolean>("SIGN_SUCCESS_REFRESH_SJ_TAB") { setQiandaoStatus() }
  }

  private fun setOnClickListener()
  {
    // The sign button posts 2 to MAIN_TAB_SWITCH only while qianDaoStatus is not 1, so a tap
    // before the first task_signInfo reply, with status still -1, also switches tabs.
    binding?.run {

      ivSjFilter.clickWithTrigger { showSjFilterDialog() }

      ivSjSearch.clickWithTrigger {
        // 搜索
        NavigateHelper.Xnovel.search.navigate()
      }

      ivSjMenu.clickWithTrigger { showSjMenuDialog() }

      tvSjComplete.clickWithTrigger { setSjNormalState() }

      // 签到
      tvQiandao.clickWithTrigger {
        // 未签到
        if (qianDaoStatus != 1) LiveEventBus.get<Int>("MAIN_TAB_SWITCH").post(2)
      }
    }
  }

  /**
   * 设置签到状态
   */
  private fun setQiandaoStatus()
  {
    // Asynchronous and re-requested on every call (initView, both sign events, onChange). Status 1
    // greys tvQiandao, makes it non-clickable and puts continue_day into the tips, so continue_day
    // 5 gives a five-day streak message; any other status restores the active style and
    // clickability.
    OkApi.task_signInfo(owner) { stateBean: RespQianDaoState ->
      qianDaoStatus = stateBean.sign_status
      binding?.run {
        if (qianDaoStatus == 1)
        {
          tvQiandao.setBackgroundResource(R.drawable.nv_button_bg_gray)
          tvQiandao.isClickable = false
          tvQiandao.text = "已签到"
          tvQiandao.setTextColor(CompatUtil.getColor(R.color.color_9DA3AC))

          tvQiandaoTips.text = "您已经连续签到${stateBean.continue_day}天"
        } else
        {
          tvQiandao.setBackgroundResource(R.drawable.nv_button_bg)
          tvQiandao.isClickable = true

          tvQiandao.text = "签到"
          tvQiandao.setTextColor(CompatUtil.getColor(R.color.white))

          FakeBoldSpan.setText(binding?.tvQiandaoTips, "您还没签到，赶快签到吧")
        }
      }
    }
  }

  /**
   * 切换 Fragment
   */
  private fun switchFragment(selected: DichotomySwitch.Selected)
  {
    // LEFT shows the novel child, and any other selection shows the comic child; the other child
    // is hidden in the same transaction.
    if (selected == DichotomySwitch.Selected.LEFT)
    {
      childFragmentManager
        .beginTransaction()
        .show(sjNovelFragment)
        .hide(sjComicFragment)
        .commitAllowingStateLoss()
    } else
    {
      childFragmentManager
        .beginTransaction()
        .show(sjComicFragment)
        .hide(sjNovelFragment)
        .commitAllowingStateLoss()
    }

    // Leaving edit mode on every switch stops edit state from carrying over to the newly shown
    // child.
    binding?.run { if (tvSjComplete.isVisible) setSjNormalState() } // 重置 小说 | 漫画 编辑模式
  }

  /**
   * 展示 书架菜单 对话框
   */
  private fun showSjMenuDialog()
  {
    // The tag lookup by class simple name prevents a second copy when the button is tapped again
    // while the dialog is still attached.
    if (childFragmentManager.findFragmentByTag(SjMenuDialog::class.simpleName) == null)
    {
      val dialog = SjMenuDialog()
      dialog.show(childFragmentManager, SjMenuDialog::class.simpleName)
    }
  }

  /**
   * 展示筛选对话框
   */
  private fun showSjFilterDialog()
  {
    if (childFragmentManager.findFragmentByTag(SjFilterDialog::class.simpleName) == null)
    {
      val dialog = SjFilterDialog()

      // The dialog is seeded with the current mode from the matching data manager, keyed by
      // SjFilterMode's simple name: COMIC_BOOK reads SjComicDataManager, and every other type
      // reads SjNovelDataManager.
      when (App.appBookType)
      {
        App.AppBookType.COMIC_BOOK ->
        {
          dialog.arguments = Bundle().apply { putSerializable(SjFilterMode::class.simpleName, SjComicDataManager.sjFilterMode) } // 漫画
        }
        else                       ->
        {
          dialog.arguments = Bundle().apply { putSerializable(SjFilterMode::class.simpleName, SjNovelDataManager.sjFilterMode) } // 全部、小说
        }
      }
      dialog.show(childFragmentManager, SjFilterDialog::class.simpleName)
    }
  }

  /**
   * 重置 小说 | 漫画 编辑模式
   */
  private fun setSjNormalState()
  {
    // Restores the toolbar and tells both children, visible or hidden, to end editing.
    binding?.run {
      tvSjComplete.gone()
      ivSjSearch.visible()
      ivSjMenu.visible()
      sjNovelFragment.onSjEditComplete()
      sjComicFragment.onSjEditComplete()
    }
  }

  ///////////////////////////////////////////////  回调(逻辑处理)  //////////////////////////////////////////////

  /**
   * 用户信息变化后刷新书架数据和签到状态
   */
  override fun onChange(user: RespUser)
  {
    // Reloads both children whichever one is shown, then refetches sign status for the changed
    // user.
    sjNovelFragment.loadSjNovelData()
    sjComicFragment.loadSjComicData()
    setQiandaoStatus()
  }

  /**
   * 应用 书架筛选
   */
  override fun onSjFilterSelect(mode: SjFilterMode)
  {
    // The mode chosen in SjFilterDialog goes to the novel child when App.appBookTypeIsNovel() is
    // true, otherwise to the comic child.
    if (App.appBookTypeIsNovel()) sjNovelFragment.onSjFilterSelect(mode)
    else sjComicFragment.onSjFilterSelect(mode)
  }

  /**
   * 小说编辑完成
   */
  override fun onSjNovelEditComplete()
  {
    // Only the toolbar is reset here; unlike setSjNormalState, this does not call back into the
    // children.
    binding?.run {
      tvSjComplete.gone()
      ivSjSearch.visible()
      ivSjMenu.visible()
    }
  }

  /**
   * 更多，换源
   */
  override fun onSjNovelSourceSelect(book: NovelBook)
  {
    binding?.run {
      // Unlocked before openDrawer because the drawer is kept LOCK_MODE_LOCKED_CLOSED elsewhere;
      // layoutSourceSelect also receives dlSj along with the book.
      dlSj.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
      dlSj.openDrawer(GravityCompat.START)
      layoutSourceSelect.initData(book, dlSj)
    }
  }

  /**
   * 菜单点击
   */
  override fun onSjMenuEventClick(event: SjMenuEvent)
  {
    // EDIT only changes the toolbar and then falls through to the child forwarding below. UPLOAD
    // and DOWNLOAD open SjCloudDialog with the event in its arguments, if logged in and not
    // already shown, and return, so they never reach the children.
    when (event)
    {
      SjMenuEvent.EDIT     ->
      {
        // 编辑
        binding?.run {
          tvSjComplete.visible()
          ivSjSearch.gone()
          ivSjMenu.gone()
        }
      }
      SjMenuEvent.UPLOAD   ->
      {
        // 上传
        if (UserCenterManager.isLogin())
        {
          if (childFragmentManager.findFragmentByTag(SjCloudDialog::class.simpleName) == null)
          {
            val dialog = SjCloudDialog()
            dialog.arguments = Bundle().apply {
              this.putSerializable(SjMenuEvent::class.simpleName, event)
            }
            dialog.show(childFragmentManager, SjCloudDialog::class.simpleName)
          }
        } else CompatUtil.showToastNative("请先登录")
        return
      }
      SjMenuEvent.DOWNLOAD ->
      {
        // 下载
        if (UserCenterManager.isLogin())
        {
          if (childFragmentManager.findFragmentByTag(SjCloudDialog::class.simpleName) == null)
          {
            val dialog = SjCloudDialog()
            dialog.arguments = Bundle().apply {
              this.putSerializable(SjMenuEvent::class.simpleName, event)
            }
            dialog.show(childFragmentManager, SjCloudDialog::class.simpleName)
          }
        } else CompatUtil.showToastNative("请先登录")
        return
      }
      else                 -> {}
    }

    // Any event other than UPLOAD and DOWNLOAD reaches the child that matches the current book
    // type.
    if (App.appBookTypeIsNovel()) sjNovelFragment.onSjMenuEventClick(event)
    else sjComicFragment.onSjMenuEventClick(event)
  }

  ///////////////////////////////////////////////  书架上传、下载  //////////////////////////////////////////////

  /**
   * 选中 哪些书架上传、下载
   */
  override fun onSjCloudConfirm(sjMenuEvent: SjMenuEvent, resultType: Int)
  {
    // resultType 1 selects comic, 2 novel and 3 both; any other value, or a menu event other than
    // UPLOAD or DOWNLOAD, does nothing.
    when (sjMenuEvent)
    {
      SjMenuEvent.UPLOAD   ->
      {
        when (resultType)
        {
          1 -> sjCloudComicUpload()
          2 -> sjCloudNovelUpload()
          3 -> sjCloudUploadAll()
        }
      }
      SjMenuEvent.DOWNLOAD ->
      {
        when (resultType)
        {
          1 -> sjCloudComicDownload()
          2 -> sjCloudNovelDownload()
          3 -> sjCloudDownloadAll()
        }
      }
      else -> {}
    }
  }

  //////////////////////////////////////////// 上传 //////////////////////////////////////////////

  private fun sjCloudUploadAll()
  {
    // Every cloud action follows the same order: show WaitDialog, run the task on Dispatchers.IO,
    // then switch to Main for the handler, which toasts and dismisses the dialog. Uploads reload
    // nothing afterwards.
    val waitDialog = WaitDialog()
    waitDialog.show(childFragmentManager, "WaitDialog")

    lifecycleScope.launch(Dispatchers.IO) {
      val uploadResult = uploadAllSjTask()
      withContext(Dispatchers.Main) { onAllSjUploaded(uploadResult, waitDialog) }
    }
  }

  private fun sjCloudNovelUpload()
  {
    val waitDialog = WaitDialog()
    waitDialog.show(childFragmentManager, "WaitDialog")

    lifecycleScope.launch(Dispatchers.IO) {
      val uploadResult = uploadNovelSjTask()
      withContext(Dispatchers.Main) { onNovelSjUploaded(uploadResult, waitDialog) }
    }

  }

  //////////////////////////////////////////// 下载 //////////////////////////////////////////////

  /**
   * 所有书籍下载
   */
  private fun sjCloudDownloadAll()
  {
    val waitDialog = WaitDialog()
    waitDialog.show(childFragmentManager, "WaitDialog")

    lifecycleScope.launch(Dispatchers.IO) {
      val downloadResult = downloadAllSjTask()
      withContext(Dispatchers.Main) { onAllSjDownloaded(downloadResult, waitDialog) }
      // The reloads run after the result handler returns, on success and on failure alike;
      // downloading all refreshes both children.
      sjNovelFragment.loadSjNovelData()
      sjComicFragment.loadSjComicData()
    }
  }

  private fun sjCloudNovelDownload()
  {
    val waitDialog = WaitDialog()
    waitDialog.show(childFragmentManager, "WaitDialog")

    lifecycleScope.launch(Dispatchers.IO) {
      val downloadResult = downloadNovelSjTask()
      withContext(Dispatchers.Main) { onNovelSjDownloaded(downloadResult, waitDialog) }
      // Only the novel child is reloaded after a novel download, whatever the result.
      sjNovelFragment.loadSjNovelData()
    }
  }

  private fun sjCloudComicUpload()
  {
    val waitDialog = WaitDialog()
    waitDialog.show(childFragmentManager, "WaitDialog")

    lifecycleScope.launch(Dispatchers.IO) {
      val uploadResult = uploadComicSjTask()
      withContext(Dispatchers.Main) { onComicSjUploaded(uploadResult, waitDialog) }
    }
  }

  private fun sjCloudComicDownload()
  {
    val waitDialog = WaitDialog()
    waitDialog.show(childFragmentManager, "WaitDialog")

    lifecycleScope.launch(Dispatchers.IO) {
      val downloadResult = downloadComicSjTask()
      withContext(Dispatchers.Main) { onComicSjDownloaded(downloadResult, waitDialog) }
      // Only the comic child is reloaded after a comic download, whatever the result.
      sjComicFragment.loadSjComicData()
    }
  }

  ///////////////////////////////////////////////  漫画书架  //////////////////////////////////////////////

  /**
   * 漫画编辑完成
   */
  override fun onSjComicEditComplete()
  {
    binding?.run {
      tvSjComplete.gone()
      ivSjSearch.visible()
      ivSjMenu.visible()
    }
  }

  /**
   * 更多，换源
   */
  override fun onSjComicSourceSelect(book: ComicBook)
  {
    binding?.run {
      dlSj.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
      dlSj.openDrawer(GravityCompat.START)
      // layoutSourceSelect.book is a NovelBook, so a new one carrying only the comic's id is
      // passed. The comic path then sets drawerLayout directly and calls comicBookSource instead
      // of initData.
      layoutSourceSelect.book = NovelBook().apply { id = book.id }
      layoutSourceSelect.drawerLayout = dlSj
      layoutSourceSelect.comicBookSource()
    }
  }
}
