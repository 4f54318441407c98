// Stand-in for HMS ML Kit (not served by any registry here): the on-device text setting. Language
// "zh" reads simplified Chinese and English, any other reads English; the OCR mode is kept but the
// stand-in reads every frame the same way.
package com.huawei.hms.mlsdk.text

class MLLocalTextSetting private constructor(val language: String, val ocrMode: Int) {
    class Factory {
        private var language = "en"
        private var ocrMode = 1

        fun setLanguage(language: String): Factory = apply { this.language = language }

        fun setOCRMode(mode: Int): Factory = apply { ocrMode = mode }

        fun create(): MLLocalTextSetting = MLLocalTextSetting(language, ocrMode)
    }
}
