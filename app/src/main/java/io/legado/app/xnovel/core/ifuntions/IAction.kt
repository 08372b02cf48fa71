/*
 * A no-argument callback that Kotlin lambdas can implement directly.
 */
package io.legado.app.xnovel.core.ifuntions

fun interface IAction {
    fun invoke()
}
