/*
 * Page sides, each with a display title.
 */
package com.gallabex.fuyin.scanner.studio

enum class PageSide(val title: String) { FRONT("正面"), BACK("反面"), OTHER("其他页") }
