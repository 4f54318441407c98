/*
 * Copies the watermark captured at construction with recipient cut to its first 80 characters,
 * then reports that copy.
 */
package com.gallabex.fuyin.scanner.pro.privacy

/**
 * 水印第一个字段的输入回调，最多保留 80 个字符。
 */
internal class WatermarkFirstFieldChange(private val onChange: (PrivacyWatermark) -> Unit, private val watermark: PrivacyWatermark) : (String) -> Unit {
    override fun invoke(value: String) = onChange(watermark.copy(recipient = value.take(80)))
}
