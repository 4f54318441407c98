/*
 * Enumerates the topics a help guide item can belong to.
 */
package com.gallabex.fuyin.scanner.workspace.ui

internal enum class HelpTopic {
    CAPTURE,
    CROP,
    WATERMARK,
    PRINT,
    PRIVACY,
}
