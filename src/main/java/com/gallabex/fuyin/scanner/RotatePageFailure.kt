/*
 * Turns a failed save of a page rotation into a user message.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.CaptureAsset

internal class RotatePageFailure(
    private val model: ScannerViewModel,
    private val projectId: String,
    private val session: Long,
    private val page: CaptureAsset,
    private val mutationRevision: Long,
    private val error: Throwable?,
) {
    // 失败只能影响仍当前的项目和页面对象，避免旧任务覆盖新状态。
    suspend fun invoke() {
        if (!model.isActiveProjectSession(projectId, session) ||
            !model.isLatestPageMutation(page.id, mutationRevision)
        ) return
        // A null error, or one without a message, falls back to a fixed notice.
        model.notify(error?.message ?: "旋转结果未能保存")
    }
}
