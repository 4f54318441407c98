/*
 * Holds project rules for export resolution, page slots, rotation and stale-result checks, all as
 * stateless functions.
 */
package com.gallabex.fuyin.scanner

import com.gallabex.fuyin.scanner.model.ExportQuality
import com.gallabex.fuyin.scanner.model.ScanMode
import com.gallabex.fuyin.scanner.model.requiresTwoSides
import com.gallabex.fuyin.scanner.model.supportsMultiplePages

object ScannerProjectPolicy {
    fun imageExportDpi(quality: ExportQuality): Int = when (quality) {
        ExportQuality.STANDARD -> 200
        ExportQuality.HIGH -> 300
    }

    /**
     * 多页模板可反复添加页面；单页模板只补齐正面，双面模板再补背面。
     */
    fun addPageTarget(mode: ScanMode, hasFront: Boolean, hasBack: Boolean): ResumePageTarget = when {
        // Branch order matters: multi-page modes never reach the side checks, and a two-sided mode
        // asks for the front before the back.
        mode.supportsMultiplePages() -> ResumePageTarget.NEW_PAGE
        mode.requiresTwoSides() && !hasFront -> ResumePageTarget.FRONT
        mode.requiresTwoSides() && !hasBack -> ResumePageTarget.BACK
        !hasFront -> ResumePageTarget.FRONT
        else -> ResumePageTarget.FIXED_COMPLETE
    }

    fun nextRotation(currentDegrees: Int, clockwise: Boolean): Int {
        // Any other angle throws IllegalArgumentException.
        require(currentDegrees in setOf(0, 90, 180, 270)) { "页面旋转角度只能是 0、90、180 或 270 度" }
        // Adding 270 turns counterclockwise without going negative, so 0 gives 270, and 270
        // clockwise gives 360 % 360 = 0.
        return (currentDegrees + if (clockwise) 90 else 270) % 360
    }

    /** 项目编号和会话都匹配时才算当前项目的结果。 */
    fun isCurrentProjectResult(
        expectedProjectId: String,
        expectedSession: Long,
        activeProjectId: String?,
        activeSession: Long,
    ): Boolean = expectedProjectId == activeProjectId && expectedSession == activeSession
}
