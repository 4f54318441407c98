package com.gallabex.fuyin.scanner.pro.privacy

import java.util.UUID

/**
 * One box to black out, in coordinates normalized to the image; the id tells equal boxes apart.
 */
data class RedactionRegion(
    val id: String = UUID.randomUUID().toString(),
    val bounds: NormalizedRedactionRect,
)
