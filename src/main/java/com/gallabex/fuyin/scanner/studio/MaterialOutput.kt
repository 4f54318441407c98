package com.gallabex.fuyin.scanner.studio

import java.io.File

/**
 * One generated file of a material tool: meetsLimit is false when a size-limited export stays over
 * its cap; recipient is set for the per-recipient copies.
 */
data class MaterialOutput(
    val file: File,
    val mime: String,
    val title: String,
    val meetsLimit: Boolean = true,
    val detail: String = "",
    val recipient: CopyRecipient? = null,
)
