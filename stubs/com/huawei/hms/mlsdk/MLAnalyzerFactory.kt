// Stand-in for HMS ML Kit (not served by any registry here): hands out the local text and
// portrait segmentation analyzers.
package com.huawei.hms.mlsdk

import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting
import com.huawei.hms.mlsdk.text.MLLocalTextSetting
import com.huawei.hms.mlsdk.text.MLTextAnalyzer

class MLAnalyzerFactory private constructor() {
    /** The stand-in collects no statistics, so there is nothing to switch. */
    fun setStatisticsAllowed(allowed: Boolean) = Unit

    fun getLocalTextAnalyzer(setting: MLLocalTextSetting): MLTextAnalyzer = MLTextAnalyzer(setting)

    fun getImageSegmentationAnalyzer(setting: MLImageSegmentationSetting): MLImageSegmentationAnalyzer =
        MLImageSegmentationAnalyzer(setting)

    companion object {
        private val instance = MLAnalyzerFactory()

        @JvmStatic
        fun getInstance(): MLAnalyzerFactory = instance
    }
}
