package com.gallabex.fuyin.scanner.ui.components

/**
 * One line of an ErrorDetails modal; the panel lists the details one per line.
 */
data class AppErrorDetail(val text: String) {
    override fun toString(): String = text
}
