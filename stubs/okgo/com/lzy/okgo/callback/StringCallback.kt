// Stand-in for OkGo's StringCallback (com.lzy.okgo.callback): a callback that gets the body as text,
// called on the main thread.
package com.lzy.okgo.callback

import com.lzy.okgo.model.Response

abstract class StringCallback {
    abstract fun onSuccess(response: Response<String>)

    /** A failed connection or a non-2xx answer. */
    open fun onError(response: Response<String>) {}
}
