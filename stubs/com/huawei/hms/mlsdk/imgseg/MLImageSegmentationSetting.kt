// Stand-in for HMS ML Kit (not served by any registry here): the segmentation setting. Type 0 is
// body segmentation; exact asks for a per-pixel edge. The stand-in always segments per pixel.
package com.huawei.hms.mlsdk.imgseg

class MLImageSegmentationSetting private constructor(val analyzerType: Int, val isExact: Boolean) {
    class Factory {
        private var analyzerType = 0
        private var exact = false

        fun setAnalyzerType(type: Int): Factory = apply { analyzerType = type }

        fun setExact(exact: Boolean): Factory = apply { this.exact = exact }

        fun create(): MLImageSegmentationSetting = MLImageSegmentationSetting(analyzerType, exact)
    }
}
