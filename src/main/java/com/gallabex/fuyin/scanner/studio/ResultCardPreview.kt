package com.gallabex.fuyin.scanner.studio

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/** 成品卡片预览：将成品文件渲染为 ImageBitmap，失败时返回 null。 */
internal fun resultCardPreview(output: MaterialOutput): ImageBitmap? =
    MaterialImageIO.preview(output.file)?.asImageBitmap()
