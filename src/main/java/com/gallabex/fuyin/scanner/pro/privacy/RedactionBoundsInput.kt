package com.gallabex.fuyin.scanner.pro.privacy

/**
 * 选区两个对角点的 X/Y 坐标，顺序不限。
 */
internal data class RedactionBoundsInput(
    val firstX: Float,
    val firstY: Float,
    val secondX: Float,
    val secondY: Float,
)
