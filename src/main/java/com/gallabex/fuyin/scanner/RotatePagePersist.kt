package com.gallabex.fuyin.scanner

import android.graphics.Bitmap

import com.gallabex.fuyin.scanner.model.CaptureAsset
import com.gallabex.fuyin.scanner.workspace.model.ProjectPage

private class RotatePagePersist(
    private val model: ScannerViewModel,
    private val projectId: String,
    private val storedId: String,
    private val persistedBitmap: Bitmap,
    private val page: CaptureAsset,
    private val targetRotation: Int,
) {
    /**
     * Writes go through storedId, not the in-memory page id. If replacing the bitmap throws,
     * rotatePage is never called and the angle stays unrecorded.
     */
    suspend fun invoke(): ProjectPage {
        // 先写入校正图，再记录旋转角度。
        model.workspaceRepository.replaceCorrectedBitmap(
            projectId = projectId,
            pageId = storedId,
            correctedBitmap = persistedBitmap,
            qualityWarnings = page.warnings,
        )
        return model.workspaceRepository.rotatePage(
            projectId = projectId,
            pageId = storedId,
            rotationDegrees = targetRotation,
        )
    }
}
