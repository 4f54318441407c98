/*
 * Holds the upload size bounds and an ordered list of encoding attempts, and converts typed sizes
 * to bytes.
 */
package com.gallabex.fuyin.scanner.studio

import java.math.BigDecimal

object UploadSizePolicy {
    private const val MINIMUM_BYTES = 50 * 1024L
    private const val MAXIMUM_BYTES = 50 * 1024L * 1024L

    /**
     * Both numbers fall at each step, from 2400/92 down to 600/46.
     */
    val attempts = listOf(
        2400 to 92,
        2200 to 87,
        2000 to 82,
        1800 to 78,
        1600 to 74,
        1400 to 70,
        1200 to 66,
        1024 to 62,
        880 to 56,
        720 to 50,
        600 to 46
    ).map { EncodingAttempt(it.first, it.second) }

    /**
     * Reads decimal text as KB or MB, so "1.5" MB gives 1572864. It returns null for unparseable
     * text, fractional or overflowing byte counts, and anything outside 50 KB to 50 MB.
     */
    fun bytes(value: String, megabytes: Boolean): Long? {
        val number = value.trim().toBigDecimalOrNull() ?: return null
        val factor = BigDecimal.valueOf(if (megabytes) 1024L * 1024L else 1024L)
        val bytes = runCatching { number.multiply(factor).longValueExact() }.getOrNull() ?: return null
        return bytes.takeIf { it in MINIMUM_BYTES..MAXIMUM_BYTES }
    }
}
