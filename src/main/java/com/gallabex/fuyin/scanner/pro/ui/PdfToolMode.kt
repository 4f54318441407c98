/*
 * Lists the three PDF tool modes, each with its display label.
 */
package com.gallabex.fuyin.scanner.pro.ui

internal enum class PdfToolMode(val displayName: String) { MERGE("合并"), SPLIT("拆分"), COMPRESS("压缩") }
