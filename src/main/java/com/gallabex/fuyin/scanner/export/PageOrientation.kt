/*
 * Selects whether PdfExportEngine builds a 595 by 842 or an 842 by 595 page.
 */
package com.gallabex.fuyin.scanner.export

internal enum class PageOrientation { PORTRAIT, LANDSCAPE }
