package io.legado.app.xnovel.work.api

/**
 * The server said the login token is missing or bad (answer code [OkApi.CODE_TOKEN_ERROR]).
 */
class ServerTokenErrorException(message: String) : Exception(message)
