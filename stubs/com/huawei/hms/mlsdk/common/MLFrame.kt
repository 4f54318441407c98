// Stand-in for HMS ML Kit (not served by any registry here): the image an analyzer reads.
package com.huawei.hms.mlsdk.common

import android.graphics.Bitmap

class MLFrame private constructor(internal val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap): MLFrame {
            require(!bitmap.isRecycled && bitmap.width > 0 && bitmap.height > 0) { "Bitmap is not usable" }
            return MLFrame(bitmap)
        }
    }
}
