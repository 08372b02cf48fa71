/*
 * Declares a paging remote mediator with String keys and String items, whose load override
 * receives the load type and the paging state.
 */
package io.legado.app.xnovel.work.ui.activitys.comic

import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator

class TestRemoteMediator : RemoteMediator<String, String>() {
    override suspend fun load(loadType: LoadType, state: PagingState<String, String>): MediatorResult {
        loadType.name
        state.pages[0]
        MediatorResult.Success(false)
        TODO("Not yet implemented")
    }
}
