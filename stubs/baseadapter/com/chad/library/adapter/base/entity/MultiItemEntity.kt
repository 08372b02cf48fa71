// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
// only the members this app calls.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
