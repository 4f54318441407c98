// Stand-in for HMS ML Kit (not served by any registry here): the on-device text setting. Language
// "zh" reads simplified Chinese and English, any other reads English; the stand-in reads every
// frame the same way, whatever the OCR mode.
package com.huawei.hms.mlsdk.text

class MLLocalTextSetting private constructor(val language: String) {
    class Factory {
        private var language = "en"

        fun setLanguage(language: String): Factory = apply { this.language = language }

        fun setOCRMode(mode: Int): Factory = this

        fun create(): MLLocalTextSetting = MLLocalTextSetting(language)
    }
}
