// Stand-in for HMS ML Kit (not served by any registry here): hands out the document skew analyzer.
package com.huawei.hms.mlsdk.dsc

class MLDocumentSkewCorrectionAnalyzerFactory private constructor() {
    fun getDocumentSkewCorrectionAnalyzer(setting: MLDocumentSkewCorrectionAnalyzerSetting): MLDocumentSkewCorrectionAnalyzer =
        MLDocumentSkewCorrectionAnalyzer()

    companion object {
        private val instance = MLDocumentSkewCorrectionAnalyzerFactory()

        @JvmStatic
        fun getInstance(): MLDocumentSkewCorrectionAnalyzerFactory = instance
    }
}
