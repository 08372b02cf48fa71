package io.legado.app.xnovel.work.api

/**
 * The API server the app talks to. Its base URL (e.g. http://127.0.0.1:port) is the setting
 * [HOST_PROPERTY], a system property that the start command and the tests set; it is read on every call.
 */
object OkApiSwitch {
    const val HOST_PROPERTY = "xnovel.api.host"

    val host: String
        get() = System.getProperty(HOST_PROPERTY).orEmpty()
}
