/*
 * An invokable action that hands one fixed file to a save callback.
 */
package com.gallabex.fuyin.scanner.pro.ui

import java.io.File

private class BatchSaveFileAction(
    private val onSaveFile: (File) -> Unit,
    private val file: File
) : () -> Unit {
    override fun invoke() = onSaveFile(file)
}
