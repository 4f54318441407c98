/*
 * Four colour modes; ordinals follow declaration order, ORIGINAL first.
 */
package com.gallabex.fuyin.scanner.model

enum class ColorMode { ORIGINAL, ENHANCED, GRAYSCALE, BLACK_WHITE }
