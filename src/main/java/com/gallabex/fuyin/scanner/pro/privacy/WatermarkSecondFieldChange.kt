package com.gallabex.fuyin.scanner.pro.privacy

/**
 * 水印第二个字段的输入回调，最多保留 80 个字符。
 */
internal class WatermarkSecondFieldChange(private val onChange: (PrivacyWatermark) -> Unit, private val watermark: PrivacyWatermark) : (String) -> Unit {
    /**
     * Same 80-character cap as the first field, applied to purpose.
     */
    override fun invoke(value: String) = onChange(watermark.copy(purpose = value.take(80)))
}
