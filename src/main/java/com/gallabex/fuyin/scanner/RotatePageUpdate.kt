/*
 * Applies a finished rotation to the in-memory scanner state, but only while the page mutation
 * revision is still current and, when a project ID is given, the project session is too. The
 * matching page is replaced by a new asset holding the rotated bitmap, reset corners and the
 * target angle, and it becomes the selected page. The shared committed flag is set only after the
 * state has been written.
 */
package com.gallabex.fuyin.scanner

import android.graphics.Bitmap

import com.gallabex.fuyin.scanner.model.CaptureAsset
import com.gallabex.fuyin.scanner.model.defaultCorners

import kotlin.jvm.internal.Ref

internal class RotatePageUpdate(
    private val projectId: String?,
    private val model: ScannerViewModel,
    private val session: Long,
    private val page: CaptureAsset,
    private val mutationRevision: Long,
    private val rotated: Ref.ObjectRef<Bitmap>,
    private val targetRotation: Int,
    private val committedToState: Ref.BooleanRef,
) {
    suspend fun invoke() {
        if (
            (projectId != null && !model.isActiveProjectSession(projectId, session)) ||
            !model.isLatestPageMutation(page.id, mutationRevision)
        ) return
        val current = model._state.value
        // 页面 ID 可能已被替换；用原 ID 或存储 ID 定位要旋转的页面。
        val storedId = model.resolveStoredPageId(page.id)
        val index = current.pages.indexOfFirst { it.id == page.id || it.id == storedId }
        // If the page is no longer in the list, the state and the committed flag are left
        // untouched.
        if (index < 0) return
        val updatedPage = CaptureAsset(
            original = page.original,
            corrected = rotated.element,
            corners = defaultCorners(),
            warnings = page.warnings,
            id = current.pages[index].id,
            label = current.pages[index].label,
            rotationDegrees = targetRotation,
        )
        val updatedPages = current.pages.toMutableList()
        updatedPages[index] = updatedPage
        model._state.value = current.copy(
            front = updatedPages.firstOrNull(),
            pages = updatedPages,
            selectedPageIndex = index,
            message = "已旋转${page.label.ifBlank { "当前页" }}",
        )
        committedToState.element = true
        model.clearDesiredRotation(page.id, targetRotation)
        model.recycleAfterTransition(model.allBitmaps(page))
    }
}
