/*
 * An invokable action that hands one fixed file to a share callback.
 */
package com.gallabex.fuyin.scanner.pro.ui

import java.io.File

private class BatchShareFileAction(
    private val onShareFile: (File) -> Unit,
    private val file: File
) : () -> Unit {
    override fun invoke() = onShareFile(file)
}
