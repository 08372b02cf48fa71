/*
 * Stores the logged-in user as JSON in the "user_center" preferences and tells registered
 * listeners when setUser runs.
 */
package io.legado.app.xnovel.work.manager

import android.content.Context
import android.content.SharedPreferences
import io.legado.app.App
import io.legado.app.xnovel.work.api.resp.RespUser
import io.legado.app.xnovel.work.utils.MyGson

/**
 * 当前登录用户, 保存在本地, 重启后仍然有效
 */
object UserCenterManager {

    interface IUserChangeListener {
        fun onChange(user: RespUser)
    }

    val listeners = mutableListOf<IUserChangeListener>()

    private val sp: SharedPreferences
        get() = App.application.getSharedPreferences("user_center", Context.MODE_PRIVATE)

    /**
     * Parsed again from preferences on every read; null means no user is logged in.
     */
    val user: RespUser?
        get() = sp.getString("user", null)?.let { MyGson.gson.fromJson(it, RespUser::class.java) }

    /** 接口请求带的登录凭证, 未登录为空 */
    val token: String
        get() = user?.token ?: ""

    fun isLogin(): Boolean = user != null

    /** 登录成功后保存用户并通知监听者 */
    fun setUser(user: RespUser) {
        sp.edit().putString("user", MyGson.gson.toJson(user)).apply()
        // The list is copied first, so a listener can remove itself inside onChange without a
        // ConcurrentModificationException.
        listeners.toList().forEach { it.onChange(user) }
    }
}
