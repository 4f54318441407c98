// Stand-in for HMS ML Kit (not served by any registry here): the segmentation setting. The
// stand-in has one way of segmenting (every pixel unlike the backdrop), so the analyzer type (0,
// body) and the exact-edge flag change nothing.
package com.huawei.hms.mlsdk.imgseg

class MLImageSegmentationSetting private constructor() {
    class Factory {
        fun setAnalyzerType(type: Int): Factory = this

        fun setExact(exact: Boolean): Factory = this

        fun create(): MLImageSegmentationSetting = MLImageSegmentationSetting()
    }
}
