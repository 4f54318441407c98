/*
 * Holds the editable fields of a watermark template; by default id is null, opacity is 0.18, and
 * both date and repeating are on.
 */
package com.gallabex.fuyin.scanner.workspace.ui

data class WatermarkTemplateDraft(
    val id: String? = null,
    val name: String = "",
    val purpose: String = "",
    val recipient: String = "",
    val includeDate: Boolean = true,
    val dateText: String = "",
    val repeatWatermark: Boolean = true,
    val opacity: Float = 0.18f,
)
