/*
 * Lists how each document side is drawn: colour, grayscale or thresholded.
 */
package com.gallabex.fuyin.scanner.export

internal enum class ColorMode {
    COLOR,
    GRAYSCALE,
    BLACK_AND_WHITE,
}
