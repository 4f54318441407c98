// Stand-in for HMS ML Kit (not served by any registry here): the document skew analyzer's
// setting, which has nothing to set.
package com.huawei.hms.mlsdk.dsc

class MLDocumentSkewCorrectionAnalyzerSetting private constructor() {
    class Factory {
        fun create(): MLDocumentSkewCorrectionAnalyzerSetting = MLDocumentSkewCorrectionAnalyzerSetting()
    }
}
