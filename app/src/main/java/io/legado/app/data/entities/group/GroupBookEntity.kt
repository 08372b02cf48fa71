package io.legado.app.data.entities.group

import androidx.room.Entity

/**
 * 书架分组, type: 0 小说, 1 漫画
 */
@Entity(tableName = "group_book", primaryKeys = ["groupId", "type"])
data class GroupBookEntity(
    var groupId: Int,
    var groupName: String,
    var type: Int
)
