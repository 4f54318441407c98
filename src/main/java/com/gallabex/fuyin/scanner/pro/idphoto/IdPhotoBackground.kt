/*
 * Lists the solid background colours an ID photo can be filled with, each paired with a label for
 * display.
 */
package com.gallabex.fuyin.scanner.pro.idphoto

import android.graphics.Color

enum class IdPhotoBackground(val displayName: String, val color: Int) {
    WHITE("白底", Color.WHITE),
    BLUE("蓝底", Color.rgb(67, 142, 219)),
    RED("红底", Color.rgb(210, 54, 60)),
    LIGHT_GRAY("浅灰底", Color.rgb(238, 241, 243))
}
