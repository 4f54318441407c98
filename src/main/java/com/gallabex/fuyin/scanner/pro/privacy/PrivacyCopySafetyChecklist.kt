/*
 * Builds the four pre-share safety checks for a privacy copy plan, in a fixed order: redaction
 * boxes, watermark fields, source metadata and flattened output. The first two depend only on the
 * plan. The last two depend on an optional processing receipt. They stay PLANNED until a receipt
 * is supplied, then become READY or NEEDS_ATTENTION from its booleans.
 */
package com.gallabex.fuyin.scanner.pro.privacy

import kotlin.jvm.JvmStatic

internal object PrivacyCopySafetyChecklist {
    /**
     * Calling without a receipt, as before rendering, yields PLANNED for the last two checks; an
     * empty redaction list yields NEEDS_ATTENTION.
     */
    @JvmStatic
    fun evaluate(
        plan: PrivacyCopyPlan,
        receipt: PrivacyCopyProcessingReceipt? = null,
    ): List<PrivacySafetyCheck> = listOf(
        PrivacySafetyCheck(
            id = PrivacySafetyCheckId.REDACTION_AREAS,
            title = "遮挡区域",
            detail = if (plan.redactions.isEmpty()) {
                "尚未添加遮挡框；请确认原图是否仍包含不必要提供的信息。"
            } else {
                "已添加 ${plan.redactions.size} 个遮挡框；生成前仍需逐一确认覆盖范围。"
            },
            status = if (plan.redactions.isEmpty()) PrivacySafetyStatus.NEEDS_ATTENTION else PrivacySafetyStatus.READY,
        ),
        PrivacySafetyCheck(
            id = PrivacySafetyCheckId.WATERMARK_CONTEXT,
            title = "用途、接收方与有效期水印",
            detail = if (plan.watermark.hasAllRecommendedFields) {
                "三项信息已填写，将一并烘焙到副本画面。"
            } else {
                "建议补全接收方、具体用途和有效期，便于表达授权边界。"
            },
            status = if (plan.watermark.hasAllRecommendedFields) {
                PrivacySafetyStatus.READY
            } else {
                PrivacySafetyStatus.NEEDS_ATTENTION
            },
        ),
        processingCheck(
            id = PrivacySafetyCheckId.SOURCE_METADATA,
            title = "原文件元数据",
            plannedDetail = "生成时将从像素重新编码，不复制原文件的 EXIF、位置等元数据。",
            completed = receipt?.sourceMetadataNotCopied,
            completedDetail = "该副本已从像素重新编码，未复制原文件元数据。",
        ),
        processingCheck(
            id = PrivacySafetyCheckId.FLATTENED_OUTPUT,
            title = "扁平化输出",
            plannedDetail = "生成时将把遮挡和水印合并进新图片像素，不保留可编辑图层。",
            completed = receipt?.pixelsFlattened,
            completedDetail = "遮挡与水印已合并进该副本的图片像素。",
        ),
    )

    /**
     * Maps a three-state result: true means the receipt proves the step was done, false means it
     * does not, and null means no receipt was given.
     */
    private fun processingCheck(
        id: PrivacySafetyCheckId,
        title: String,
        plannedDetail: String,
        completed: Boolean?,
        completedDetail: String,
    ): PrivacySafetyCheck = when (completed) {
        true -> PrivacySafetyCheck(
            id = id,
            title = title,
            detail = completedDetail,
            status = PrivacySafetyStatus.READY,
        )
        // A receipt reporting false gets a generic warning not to share, not the step-specific
        // text.
        false -> PrivacySafetyCheck(
            id = id,
            title = title,
            detail = "本次处理结果未能证明此项已完成，请不要直接分享。",
            status = PrivacySafetyStatus.NEEDS_ATTENTION,
        )
        null -> PrivacySafetyCheck(
            id = id,
            title = title,
            detail = plannedDetail,
            status = PrivacySafetyStatus.PLANNED,
        )
    }
}
