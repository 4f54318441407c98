/*
 * Two sizing modes for a copy, each with a display title.
 */
package com.gallabex.fuyin.scanner.studio

enum class CopySizing(val title: String) { FIT("保持比例"), CARD("卡片原尺寸") }
