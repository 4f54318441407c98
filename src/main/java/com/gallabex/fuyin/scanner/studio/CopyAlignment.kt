/*
 * Horizontal alignment choices, each with a display title.
 */
package com.gallabex.fuyin.scanner.studio

enum class CopyAlignment(val title: String) { LEFT("左对齐"), CENTER("居中"), RIGHT("右对齐") }
