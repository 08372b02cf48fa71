package io.legado.app.xnovel.work.ui.widgets.cells

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseViewHolder
import io.legado.app.App
import io.legado.app.databinding.NvBookitemviewStyleBinding
import io.legado.app.xnovel.core.loader.glide.GlideImageLoader
import io.legado.app.xnovel.work.bean.ConvertBook
import io.legado.app.xnovel.work.utils.GotoUtil

/**
 * One book row: cover, name, author, category, intro and score. A click on the row opens the
 * book's detail.
 */
class BookItemViewStyle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = NvBookitemviewStyleBinding.inflate(LayoutInflater.from(context), this, true)

    fun bindData(item: ConvertBook, helper: BaseViewHolder) {
        val isNovel = item.getBookType() == App.AppBookType.NOVEL_BOOK
        // Comic covers are served encrypted; getIcon() already gives their decode URL.
        GlideImageLoader.load(item.getIcon(), binding.ivCover, !isNovel)
        binding.tvName.text = item.getName()
        binding.tvAuthor.text = item.getBookAuthor()
        binding.tvCategory.text = item.getBookCategory()
        binding.tvIntro.text = item.getBookDescription()
        // Novel stars are stored in tenths; comics keep their score as text.
        binding.tvScore.text = if (isNovel) (item.getBookStar().toFloat() / 10).toString() else item.getOriginScore()
        helper.itemView.setOnClickListener {
            GotoUtil.startBookIntroduceActivity(item.getId(), item.getBookType().name)
        }
    }
}
