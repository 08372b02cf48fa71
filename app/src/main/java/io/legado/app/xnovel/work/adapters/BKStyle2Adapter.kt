/*
 * Binds each ConvertBook to a grid cell: its name text and its cover image.
 */
package io.legado.app.xnovel.work.adapters

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.legado.app.R
import io.legado.app.xnovel.core.loader.glide.GlideImageLoader
import io.legado.app.xnovel.work.bean.ConvertBook

/**
 * Book cells in grid style: cover above the name.
 */
class BKStyle2Adapter(data: List<ConvertBook>) :
    BaseQuickAdapter<ConvertBook, BaseViewHolder>(R.layout.nv_item_bk_style2, data) {

    override fun convert(helper: BaseViewHolder, item: ConvertBook) {
        helper.setText(R.id.tv_name, item.getName())
        // encrypted stays false, so the cover loads as a plain image with the default placeholder.
        GlideImageLoader.load(item.getIcon(), helper.getView(R.id.iv_icon))
    }
}
