package io.legado.app.xnovel.work.ui.kts

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

/** A text-only tab; [tag] is the key the tab stands for. */
class SimpleTabEntity(private val title: String, val tag: String = "") : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0
}

open class SimpleOnTabSelectListener : OnTabSelectListener {
    override fun onTabSelect(position: Int) {}

    override fun onTabReselect(position: Int) {}
}

/** Pages that are plain views. */
class SimpleTabViewPagerAdapter(private val views: List<View>) : PagerAdapter() {
    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any = views[position].also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}

/** The selected tab's title is drawn bold, the others plain. */
fun exOnTabSelect(position: Int, tabLayout: CommonTabLayout) {
    for (i in 0 until tabLayout.tabCount) {
        tabLayout.getTitleView(i).paint.isFakeBoldText = i == position
        tabLayout.getTitleView(i).invalidate()
    }
}

/** A vertical list, with [divider] between the rows when one is given. */
fun RecyclerView.setRecyclerviewDecorations(divider: Drawable?) {
    layoutManager = LinearLayoutManager(context)
    if (divider != null) {
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply { setDrawable(divider) })
    }
}

/** The dialog's window without its own background, so the layout's rounded card shows. */
fun setDialogFragmentTranslucent(dialog: Dialog?) {
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
}
