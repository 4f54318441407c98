// Stand-in for HMS ML Kit (not served by any registry here): a segmentation result. foreground is
// the subject on a transparent background, or null when no subject was found.
package com.huawei.hms.mlsdk.imgseg

import android.graphics.Bitmap

class MLImageSegmentation(val foreground: Bitmap?)
