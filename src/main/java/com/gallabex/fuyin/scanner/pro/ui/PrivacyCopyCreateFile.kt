/*
 * Exports a redacted copy of a bitmap to a new file and returns it only after the export receipt
 * and the written file pass checks.
 */
package com.gallabex.fuyin.scanner.pro.ui

import android.content.Context
import android.graphics.Bitmap
import com.gallabex.fuyin.scanner.pro.privacy.PrivacyCopyImageEngine
import com.gallabex.fuyin.scanner.pro.privacy.PrivacyCopyPlan
import com.gallabex.fuyin.scanner.pro.privacy.SanitizedImageFormat
import java.io.File

internal fun createPrivacyCopyFile(
    context: Context,
    bitmap: Bitmap,
    plan: PrivacyCopyPlan,
    format: SanitizedImageFormat,
): File {
    val target = nextPrivacyCopyFile(context, format)
    // Each failed check throws IllegalStateException through error or check, so callers never get
    // a file with unconfirmed metadata removal or flattening.
    PrivacyCopyImageEngine.exportToNewFile(bitmap, plan, target, format)
        .also { receipt ->
            if (!receipt.sourceMetadataNotCopied) {
                error("未能确认元数据已清除")
            }
            if (!receipt.pixelsFlattened) {
                error("遮挡层未合并到输出像素")
            }
            check(receipt.width > 0 && receipt.height > 0)
            // A missing or zero-length output file also throws.
            check(target.isFile && target.length() > 0L) { "隐私副本未写入有效内容" }
            return target
        }
}
