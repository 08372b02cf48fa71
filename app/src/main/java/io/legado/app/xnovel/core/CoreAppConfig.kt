package io.legado.app.xnovel.core

import io.legado.app.xnovel.work.api.resp.ConfigSomeModel

object CoreAppConfig {
    /** The server's settings (share and privacy URLs); null until the first answer. */
    var configSomeModel: ConfigSomeModel? = null
}
