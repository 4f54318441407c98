/*
 * A shared SensitiveBox listener that ignores every box it is given.
 */
package com.gallabex.fuyin.scanner.studio

internal object NoOpSensitiveBoxListener : (SensitiveBox) -> Unit {
    override fun invoke(it: SensitiveBox) = Unit
}
