/*
 * Places each page on A4 sheets in a one- or two-column grid, giving its sheet index, top-left
 * position and size in millimetres. Pages fill cells row by row, and a new sheet starts once every
 * cell is used.
 */
package com.gallabex.fuyin.scanner.studio

object MixedCopyPlanner {
    fun plan(pages: List<MaterialSourcePage>, spec: MixedCopySpec): List<PlacedMaterial> {
        require(spec.columns in 1..2 && spec.marginMm in 5f..25f && spec.gapMm in 0f..20f)
        // A4 sheet in millimetres
        val sheetW = if (spec.landscape) 297f else 210f
        val sheetH = if (spec.landscape) 210f else 297f
        val contentW = sheetW - spec.marginMm * 2f - spec.gapMm * (spec.columns - 1)
        val cellW = contentW / spec.columns
        val cellH = if (spec.landscape) 82f else 116f
        val columnStep = cellH + spec.gapMm
        // Adding one gap to the height allows for n rows having only n-1 gaps between them. For
        // example, portrait with a 12 mm margin and an 8 mm gap gives (297-24+8)/124, which is 2
        // rows.
        val rows = ((sheetH - spec.marginMm * 2f + spec.gapMm) / columnStep).toInt().coerceAtLeast(1)
        val perSheet = rows * spec.columns
        return pages.mapIndexed { index, page ->
            require(page.width > 0 && page.height > 0)
            val aspect = page.aspect
            // Cards are printed at ID-1 width (85.6 mm) when the cell allows it
            val width = if (page.sizing == CopySizing.CARD) minOf(85.6f, cellW) else minOf(cellW, cellH * aspect)
            val height = width / aspect
            // Only CARD sizing can fail here, because its height follows the page aspect alone.
            require(height <= cellH + 0.01f) { "卡片过高，请先裁剪边缘或选择保持比例" }
            val column = index % spec.columns
            // Index 5 with 4 cells per sheet lands on sheet 1, row 0, column 1.
            val row = (index % perSheet) / spec.columns
            val offset = when (spec.alignment) {
                CopyAlignment.LEFT -> 0f
                CopyAlignment.CENTER -> (cellW - width) / 2f
                CopyAlignment.RIGHT -> cellW - width
            }
            PlacedMaterial(index, index / perSheet, spec.marginMm + column * (cellW + spec.gapMm) + offset, spec.marginMm + row * (cellH + spec.gapMm) + (cellH - height) / 2f, width, height)
        }
    }
}
