/*
 * Maps a MaterialOutput to the path string of its file.
 */
package com.gallabex.fuyin.scanner.studio

internal object OutputPathMapper : (MaterialOutput) -> String {
    override fun invoke(output: MaterialOutput): String = output.file.path
}
