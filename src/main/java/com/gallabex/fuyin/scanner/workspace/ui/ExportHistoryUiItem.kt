/*
 * Immutable row model for one exported file; date and size arrive as preformatted strings, and the
 * thumbnail defaults to null.
 */
package com.gallabex.fuyin.scanner.workspace.ui

import android.graphics.Bitmap

data class ExportHistoryUiItem(
    val id: String,
    val fileName: String,
    val format: ExportHistoryFormat,
    val createdAt: String,
    val sizeLabel: String,
    val pageCount: Int,
    val purpose: String,
    val pathHint: String,
    val savedToDevice: Boolean,
    val canPrint: Boolean,
    val thumbnail: Bitmap? = null,
)
