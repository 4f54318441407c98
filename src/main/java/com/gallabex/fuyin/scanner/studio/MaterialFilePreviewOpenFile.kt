/*
 * Binds one file to a callback, giving a no-argument action.
 */
package com.gallabex.fuyin.scanner.studio

import java.io.File

internal class MaterialFilePreviewOpenFile(
    private val onOpen: (File) -> Unit,
    private val file: File,
) : () -> Unit {

    override fun invoke() {
        onOpen(file)
    }
}
