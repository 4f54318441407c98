/*
 * Immutable set of page-layout and colour options, each with a default. The millimetre distances
 * and the threshold are validated when an instance is built.
 */
package com.gallabex.fuyin.scanner.export

internal data class PrintLayoutSpec(
    val pageOrientation: PageOrientation = PageOrientation.PORTRAIT,

    val sides: PrintSides = PrintSides.BOTH,

    val arrangement: CardArrangement = CardArrangement.VERTICAL,

    val marginMm: Double = 12.0,

    val gapMm: Double = 8.0,

    val documentWidthMm: Double = 85.6,

    val documentHeightMm: Double = 53.98,

    val colorMode: ColorMode = ColorMode.COLOR,

    val blackWhiteThreshold: Int = 160
) {
    /**
     * Runs for every constructor call and every copy(), so no instance can hold a NaN or infinite
     * distance; margin and gap may be zero, but width and height may not.
     */
    init {
        require(
            marginMm.isFinite() && marginMm >= 0.0
        ) { "Page margin must be finite and non-negative." }
        require(gapMm.isFinite() && gapMm >= 0.0) {
            "Document gap must be finite and non-negative."
        }
        require(
            documentWidthMm.isFinite() &&
                documentWidthMm > 0.0
        ) {
            "Document width must be finite and greater than zero."
        }
        require(
            documentHeightMm.isFinite() &&
                documentHeightMm > 0.0
        ) {
            "Document height must be finite and greater than zero."
        }
        require(blackWhiteThreshold in 0..255) {
            "Black-and-white threshold must be between 0 and 255."
        }
    }
}
