/*
 * Binds each ConvertBook to a list row: its name, its author and its cover image.
 */
package io.legado.app.xnovel.work.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.legado.app.R
import io.legado.app.xnovel.core.loader.glide.GlideImageLoader
import io.legado.app.xnovel.work.bean.ConvertBook

/**
 * Book rows in list style: cover, name and author side by side.
 */
class BKStyle4Adapter(data: List<ConvertBook>) :
    BaseQuickAdapter<ConvertBook, BaseViewHolder>(R.layout.nv_item_bk_style4, data) {

    override fun convert(helper: BaseViewHolder, item: ConvertBook) {
        helper.setText(R.id.tv_name, item.getName())
        helper.setText(R.id.tv_author, item.getBookAuthor())
        // encrypted stays false, so the cover loads as a plain image and the default placeholder
        // shows until it arrives.
        GlideImageLoader.load(item.getIcon(), helper.getView(R.id.iv_icon))
    }
}
