package com.gallabex.fuyin.scanner.pro.privacy

/**
 * Output encodings for a privacy copy; both are written from pixels alone, with no metadata.
 */
enum class SanitizedImageFormat {
    JPEG,
    PNG,
}
