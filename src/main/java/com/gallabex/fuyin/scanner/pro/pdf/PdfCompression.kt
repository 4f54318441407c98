/*
 * Picks how big each page is rendered, as a multiple of its own size.
 */
package com.gallabex.fuyin.scanner.pro.pdf

enum class PdfCompression(val renderScale: Float) { CLEAR(1.5f), BALANCED(1.0f), SMALL(0.72f) }
