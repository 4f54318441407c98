/*
 * Callback that stores the new text, cut to 80 characters, as validUntil and reports the copied
 * watermark.
 */
package com.gallabex.fuyin.scanner.pro.privacy

private class WatermarkFieldChange(
    private val onChange: (PrivacyWatermark) -> Unit,
    private val watermark: PrivacyWatermark,
) : (String) -> Unit {
    override fun invoke(text: String) = onChange(watermark.copy(validUntil = text.take(80)))
}
