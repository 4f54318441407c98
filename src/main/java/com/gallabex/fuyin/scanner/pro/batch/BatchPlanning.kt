/*
 * Gives each batch page status a fixed Chinese display label, and the when covers all six values.
 */
package com.gallabex.fuyin.scanner.pro.batch

fun BatchPageStatus.displayName(): String = when (this) {
    BatchPageStatus.QUEUED -> "等待处理"
    BatchPageStatus.PROCESSING -> "正在处理"
    BatchPageStatus.READY -> "已完成"
    BatchPageStatus.NEEDS_REVIEW -> "需要检查"
    BatchPageStatus.FAILED -> "处理失败"
    BatchPageStatus.SKIPPED -> "已跳过"
}
