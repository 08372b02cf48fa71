/*
 * Builds a runtime List<clazz> type so Gson can decode a JSON array into a list of clazz.
 */
package io.legado.app.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * List<clazz> 的泛型类型, 供 Gson 解析数组
 */
class ParameterizedTypeImpl(private val clazz: Class<*>) : ParameterizedType {
    override fun getRawType(): Type = List::class.java
    override fun getOwnerType(): Type? = null
    override fun getActualTypeArguments(): Array<Type> = arrayOf(clazz)
}
