// Stand-in for HMS ML Kit (not served by any registry here): takes as the subject the pixels whose
// colour differs from the frame's border (a plain backdrop) and returns them on a transparent
// background.
package com.huawei.hms.mlsdk.imgseg

import android.graphics.Bitmap
import android.graphics.Color
import com.huawei.hmf.tasks.Task
import com.huawei.hms.mlsdk.common.ForegroundMask
import com.huawei.hms.mlsdk.common.MLFrame

class MLImageSegmentationAnalyzer internal constructor(setting: MLImageSegmentationSetting) {
    fun asyncAnalyseFrame(frame: MLFrame): Task<MLImageSegmentation> = Task.run {
        val mask = ForegroundMask.of(frame.bitmap)
        if (!mask.hasRegion) return@run MLImageSegmentation(null)
        val pixels = IntArray(mask.pixels.size) { if (mask.inside[it]) mask.pixels[it] else Color.TRANSPARENT }
        MLImageSegmentation(Bitmap.createBitmap(pixels, mask.width, mask.height, Bitmap.Config.ARGB_8888))
    }

    /** Each call works on its own frame; nothing is held between calls. */
    fun stop() = Unit
}
